// Stand-in for the Cosmic platform's string helpers (kd.bos.dataentity.utils): null-safe equality and emptiness.
package kd.bos.dataentity.utils;

public class StringUtils {

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
