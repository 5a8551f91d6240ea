// Stand-in for the Cosmic platform's multilingual text loader (kd.bos.dataentity.resource): the source text with {n} (or %s, %1$s) filled.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Unlike the platform, which uses resourceId and project to look up the text in the user's
     * language, this stub ignores them and never translates.
     */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        String filled = fill(text, args);
        if (filled == null || args == null || args.length == 0 || filled.indexOf('%') < 0) {
            return filled;
        }
        // texts written with format specifiers ("%s", "%1$s") take the arguments that way
        try {
            return String.format(filled, args);
        } catch (java.util.IllegalFormatException e) {
            return filled;
        }
    }

    /** Replaces every "{n}" by the n-th argument; everything else (quotes, other braces) is kept as is. */
    public static String fill(String text, Object... args) {
        if (text == null) {
            return null;
        }
        if (args == null || args.length == 0 || text.indexOf('{') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int i = 0;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '{') {
                int close = text.indexOf('}', i + 1);
                if (close > i + 1) {
                    String num = text.substring(i + 1, close).trim();
                    if (isDigits(num)) {
                        int idx = Integer.parseInt(num);
                        if (idx < args.length) {
                            sb.append(String.valueOf(args[idx]));
                            i = close + 1;
                            continue;
                        }
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isDigits(String s) {
        if (s.isEmpty() || s.length() > 4) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            if (!Character.isDigit(s.charAt(k))) {
                return false;
            }
        }
        return true;
    }
}
