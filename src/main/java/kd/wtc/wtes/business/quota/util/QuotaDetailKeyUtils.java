/*
 * Builds a detail key by prefixing "qtDetail" to the id, so 42 gives "qtDetail42".
 */
package kd.wtc.wtes.business.quota.util;

public class QuotaDetailKeyUtils {
    public static String getDeyailKey(Long id) {
        return "qtDetail" + id;
    }
}
