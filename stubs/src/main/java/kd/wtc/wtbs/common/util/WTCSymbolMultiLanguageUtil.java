// Stand-in for the WTC base module's punctuation-by-language helper (kd.wtc.wtbs.common.util): the platform's texts are
// Chinese here (ResManager returns the source text), so the full-width colon and semicolon are used.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getColonSymbol() {
        return "\uFF1A";
    }

    public static String getSemicolonSymbol() {
        return "\uFF1B";
    }
}
