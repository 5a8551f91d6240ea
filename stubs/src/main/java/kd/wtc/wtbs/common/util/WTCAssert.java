// Stand-in for the WTC base module's argument checks (kd.wtc.wtbs.common.util): throws with the caller's message when a check fails.
package kd.wtc.wtbs.common.util;

public final class WTCAssert {

    private WTCAssert() {
    }

    /** Throws NullPointerException(message) when the object is null. */
    public static void nonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws IllegalArgumentException(message) when the expression is false. */
    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalStateException(message) when the expression is false. */
    public static void state(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
