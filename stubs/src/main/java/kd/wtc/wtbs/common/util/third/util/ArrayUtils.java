// Stand-in for the WTC base module's array helpers (kd.wtc.wtbs.common.util.third.util): hands on to commons-lang3 ArrayUtils.
package kd.wtc.wtbs.common.util.third.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A new array holding the elements of the given one followed by the element. */
    public static <T> T[] add(T[] array, T element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    public static boolean isEmpty(Object[] array) {
        return org.apache.commons.lang3.ArrayUtils.isEmpty(array);
    }

    public static boolean isNotEmpty(Object[] array) {
        return org.apache.commons.lang3.ArrayUtils.isNotEmpty(array);
    }
}
