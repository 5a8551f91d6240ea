// Stand-in for the WTC base module's rounding-mode lookup (kd.wtc.wtbs.common.util): maps an attendance item's precision
// tail code to a BigDecimal rounding mode, as the own code does elsewhere ("2" down, "3" up, anything else half-up).
package kd.wtc.wtbs.common.util;

import java.math.BigDecimal;

public final class AttItemRoundType {

    private AttItemRoundType() {
    }

    @SuppressWarnings("deprecation")
    public static int getAttItemRoundType(String precisionTail) {
        if ("2".equals(precisionTail)) {
            return BigDecimal.ROUND_DOWN;
        }
        if ("3".equals(precisionTail)) {
            return BigDecimal.ROUND_UP;
        }
        return BigDecimal.ROUND_HALF_UP;
    }
}
