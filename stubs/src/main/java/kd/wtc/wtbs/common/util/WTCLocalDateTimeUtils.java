// Stand-in for the WTC base module's LocalDateTime helpers (kd.wtc.wtbs.common.util): the earlier / later of two times.
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;

public final class WTCLocalDateTimeUtils {

    private WTCLocalDateTimeUtils() {
    }

    /** The earlier of the two; a null argument yields the other one. */
    public static LocalDateTime getMin(LocalDateTime a, LocalDateTime b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.isAfter(b) ? b : a;
    }

    /** The later of the two; a null argument yields the other one. */
    public static LocalDateTime getMax(LocalDateTime a, LocalDateTime b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.isBefore(b) ? b : a;
    }
}
