// Stand-in for the HR base platform's row copier (kd.hr.hbp.common.util): copies every property a row holds onto
// another row (e.g. a record onto its history row), entries copied row by row into the target's own entry collection.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    /**
     * Sets on target every property source holds ("id" too, unless it is 0), except the ignored names (case-insensitive).
     * References (basedata rows) are shared; entry collections are copied into new rows of the target's entry type.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        if (source == null || target == null) {
            return;
        }
        Set<String> ignored = new HashSet<>();
        if (ignoreKeys != null) {
            for (String k : ignoreKeys) {
                if (k != null) {
                    ignored.add(k.trim().toLowerCase());
                }
            }
        }
        for (String name : source.propertyNames()) {
            if (ignored.contains(name.toLowerCase())) {
                continue;
            }
            Object value = source.get(name);
            if ("id".equalsIgnoreCase(name) && isZeroId(value)) {
                continue; // an unsaved source keeps the target's own id
            }
            if (value instanceof DynamicObjectCollection) {
                copyEntries((DynamicObjectCollection) value, target.getDynamicObjectCollection(name));
            } else {
                target.set(name, value);
            }
        }
    }

    private static boolean isZeroId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0L)
                || (id instanceof String && (((String) id).isEmpty() || "0".equals(id)));
    }

    private static void copyEntries(Collection<DynamicObject> rows, DynamicObjectCollection targetColl) {
        targetColl.clear();
        for (DynamicObject row : rows) {
            if (row == null) {
                continue;
            }
            DynamicObject copy = new DynamicObject(targetColl.getDynamicObjectType());
            copy(row, copy, Collections.<String>emptySet());
            targetColl.add(copy);
        }
    }
}
