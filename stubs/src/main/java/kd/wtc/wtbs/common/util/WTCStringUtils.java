// Stand-in for the WTC base module's string helpers (kd.wtc.wtbs.common.util): null-safe checks, joins and splits.
package kd.wtc.wtbs.common.util;

import java.util.Collection;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /** The elements' string forms joined by the separator (null elements as ""); null collection gives "". */
    public static String join(Collection<?> coll, String separator) {
        if (coll == null) {
            return "";
        }
        return org.apache.commons.lang3.StringUtils.join(coll, separator == null ? "" : separator);
    }

    public static String joinOnComma(String... parts) {
        return joinArray(parts, ",");
    }

    /** e.g. joinOnDot("attendruleentity", "attcustimes") gives "attendruleentity.attcustimes". */
    public static String joinOnDot(String... parts) {
        return joinArray(parts, ".");
    }

    private static String joinArray(String[] parts, String separator) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (parts[i] != null) {
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    /** Splits on any of the separator characters; empty tokens are dropped; null gives an empty array. */
    public static String[] split(String str, String separatorChars) {
        if (str == null) {
            return new String[0];
        }
        return org.apache.commons.lang3.StringUtils.split(str, separatorChars);
    }

    /** The first maxLength characters (the whole string when shorter); null stays null. */
    public static String subStr(String str, int maxLength) {
        if (str == null || maxLength < 0 || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    /** Leading and trailing whitespace removed; null stays null. */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
