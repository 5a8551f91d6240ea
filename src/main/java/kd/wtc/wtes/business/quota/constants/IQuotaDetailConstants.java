/*
 * Declares string constants used as field keys for quota detail records, covering the file, quota
 * type, period, generation and use dates, item value, version and similar fields, plus a
 * two-character separator string.
 */
package kd.wtc.wtes.business.quota.constants;

/**
 * <p>
 * 假期明细常量类
 * </p>
 *
 */
public interface IQuotaDetailConstants {

    String KEY_ATTFILE_ID = "attfileid";

    String KEY_ATTFILE_BID = "attfileid.boid";

    /**
     * The dotted keys address a field beneath attfileid, while KEY_ATTFILE_ID names attfileid
     * itself.
     */
    String KEY_ATTFILE_DOT_ID = "attfileid.id";

    String KEY_QTTYPE_ID = "qttypeid";

    String KEY_PERIODCIRCLE_ID = "periodcircleid";

    String KEY_PERIODNUM = "periodnum";

    String KEY_SOURCE = "source";

    String KEY_BOID = "bid";

    String KEY_TYPE = "type";

    String KEY_GENSTARTDATE = "genstartdate";

    String KEY_GENENDDATE = "genenddate";

    String KEY_USESTARTDATE = "usestartdate";

    String KEY_USEENDDATE = "useenddate";

    String KEY_ATTITEMVALUE = "attitemvalue";

    String KEY_VERSION = "version";

    String KEY_GENTIME = "gentime";

    String KEY_ASSIGNDATE = "assigndate";

    String KEY_CROSS_START_DATE = "crossstartdate";

    String KEY_CROSS_END_DATE = "crossenddate";

    String KEY_ATTITEM_VID = "attitemvid";

    String KEY_ATTFILE_VID = "attfilevid";

    String KEY_SOURCE_ATTITEM_ID = "sourceattitemid";

    String SPLITE_STR = "&&";

    String KEY_ATTITEM_VALUE_STR = "attitemvaluestr";

    String KEY_DEPART_VESTDATE = "vestday";

    String KEY_DEPART_VESTTYPE = "vesttype";

    String KEY_AJTYPE = "ajtype";
}
