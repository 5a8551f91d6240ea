// Stand-in for the WTC base module's collection helpers (kd.wtc.wtbs.common.util): null-safe checks, modifiable/unmodifiable copies.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return coll != null && !coll.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }

    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>();
    }

    public static <T> Set<T> modifiableEmptySet() {
        return new HashSet<>();
    }

    /** A new ArrayList holding the elements (null gives an empty list). */
    public static <T> List<T> modifiableList(Collection<? extends T> coll) {
        return coll == null ? new ArrayList<>() : new ArrayList<>(coll);
    }

    /** A new ArrayList holding the elements (null gives an empty list). */
    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return elements == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements));
    }

    public static <T> List<T> modifiableListWithCap(int capacity) {
        return new ArrayList<>(Math.max(capacity, 0));
    }

    /** A stream over the collection, empty for null; null elements are left out. */
    public static <T> Stream<T> nonNullStream(Collection<T> coll) {
        if (coll == null) {
            return Stream.empty();
        }
        return coll.stream().filter(e -> e != null);
    }

    /** The live view list[from, to) (to is clamped to the size), so clearing it removes those elements from the list. */
    public static <T> List<T> subList(List<T> list, int fromIndex, int toIndex) {
        if (list == null) {
            return new ArrayList<>();
        }
        int to = Math.min(toIndex, list.size());
        int from = Math.max(0, Math.min(fromIndex, to));
        return list.subList(from, to);
    }

    /** A read-only list of the elements (null gives an empty list); a List is wrapped, not copied. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> unmodifiableList(Collection<? extends T> coll) {
        if (coll == null) {
            return Collections.emptyList();
        }
        if (coll instanceof List) {
            return Collections.unmodifiableList((List<? extends T>) coll);
        }
        return Collections.unmodifiableList(new ArrayList<T>(coll));
    }
}
