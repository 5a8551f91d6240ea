/*
 * Shared string constants: a key for the caller and one caller value.
 */
package kd.wtc.wtes.business.quota.init;

public interface QuotaCtrlArgsConstants {

    String KEY_CALL_BY = "KEY_CALL_BY";
    String CALL_BY_MS_FOR_INSERT_QT_DETAIL = "CALL_BY_MS_FOR_INSERT_QT_DETAIL";
}
