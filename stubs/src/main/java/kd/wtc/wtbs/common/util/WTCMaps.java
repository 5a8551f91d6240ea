// Stand-in for the WTC base module's map helpers (kd.wtc.wtbs.common.util): null-safe emptiness check and read-only view.
package kd.wtc.wtbs.common.util;

import java.util.Collections;
import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** A read-only view of the map (null gives an empty map). */
    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(map);
    }
}
