// Stand-in for the WTC quota module's amount checks (kd.wtc.wtp.business.cumulate.calculate.util): sign tests on
// BigDecimal amounts by compareTo (scale ignored), a null amount counting as zero.
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public class CheckUtils {

    /** True for null or a value equal to zero. */
    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** True for a value other than zero; null is zero. */
    public static boolean isNonZero(BigDecimal value) {
        return !isZero(value);
    }

    /** True for a value other than zero; null is zero. */
    public static boolean isNonZeroNullAble(BigDecimal value) {
        return !isZero(value);
    }

    /** True for a value below zero. */
    public static boolean isNegative(BigDecimal value) {
        return value != null && value.signum() < 0;
    }

    /** a >= b (null counts as zero). */
    public static boolean isLargeEqual(BigDecimal a, BigDecimal b) {
        BigDecimal x = a == null ? BigDecimal.ZERO : a;
        BigDecimal y = b == null ? BigDecimal.ZERO : b;
        return x.compareTo(y) >= 0;
    }
}
