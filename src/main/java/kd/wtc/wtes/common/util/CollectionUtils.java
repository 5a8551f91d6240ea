/*
 * Null-tolerant emptiness checks for collections and maps, plus a read-only list view.
 */
package kd.wtc.wtes.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 集合工具
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * 返回列表的只读视图，列表为 null 时返回空列表
     */
    public static <T> List<T> unmodifiableList(List<? extends T> list) {
        // A null list gives the shared immutable empty list.
        if (list == null) {
            return Collections.emptyList();
        }
        // A view, not a copy: later changes to the list show through, and writes through the view
        // throw UnsupportedOperationException.
        return Collections.unmodifiableList(list);
    }
}
