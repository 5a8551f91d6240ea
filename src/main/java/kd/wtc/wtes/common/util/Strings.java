/*
 * Null-safe emptiness and blankness checks for strings.
 */
package kd.wtc.wtes.common.util;

/**
 * 字符串工具
 */
public final class Strings {

    private Strings() {
    }

    /**
     * 字符串不为 null 且长度大于 0
     */
    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * 字符串不为 null 且至少包含一个非空白字符
     */
    public static boolean isNotBlank(String str) {
        if (str == null) {
            return false;
        }
        // Stops at the first non-whitespace char: " a" gives true after one step, while "" and "
        // " give false.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
