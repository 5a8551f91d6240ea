// Stand-in for the WTC task framework's instance helper (kd.wtc.wtbs): hands out the object factory of a task category.
package kd.wtc.wtbs.business.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;

public final class WTCTaskInstanceHelper {

    private static final Map<String, WTCTaskObjectFactory> FACTORIES = new ConcurrentHashMap<>(4);

    private WTCTaskInstanceHelper() {
    }

    public static WTCTaskObjectFactory getObjectFactory(String category) {
        return FACTORIES.computeIfAbsent(category, WTCTaskObjectFactory::new);
    }
}
