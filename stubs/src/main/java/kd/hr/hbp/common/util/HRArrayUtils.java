// Stand-in for the HR base platform's array helpers (kd.hr.hbp.common.util): insertion into a copy of an array.
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;

public class HRArrayUtils {

    /**
     * A new array of the same component type with the element inserted at the index (0..length; clamped), the other
     * elements kept in order. A null array gives a one-element array of the element's class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] insertElement(T[] array, int index, T element) {
        if (array == null) {
            if (element == null) {
                throw new IllegalArgumentException("array and element are both null");
            }
            T[] one = (T[]) Array.newInstance(element.getClass(), 1);
            one[0] = element;
            return one;
        }
        int at = Math.max(0, Math.min(index, array.length));
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, at);
        result[at] = element;
        System.arraycopy(array, at, result, at + 1, array.length - at);
        return result;
    }
}
