// Stand-in for the Cosmic platform's string helpers (kd.bos.util): null-safe emptiness checks.
package kd.bos.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
