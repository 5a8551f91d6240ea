// Stand-in for the WTC base module's collection helpers (kd.wtc.wtbs.common.util.third.util), with commons-collections semantics.
package kd.wtc.wtbs.common.util.third.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    /**
     * The elements found in both collections; an element present n times in a and m times in b appears min(n, m)
     * times (commons-collections semantics). A null argument counts as empty.
     */
    public static <O> Collection<O> intersection(Iterable<? extends O> a, Iterable<? extends O> b) {
        List<O> result = new ArrayList<>();
        if (a == null || b == null) {
            return result;
        }
        Map<Object, Integer> countB = new HashMap<>();
        for (O o : b) {
            countB.merge(o, 1, Integer::sum);
        }
        for (O o : a) {
            Integer n = countB.get(o);
            if (n != null && n > 0) {
                result.add(o);
                countB.put(o, n - 1);
            }
        }
        return result;
    }
}
