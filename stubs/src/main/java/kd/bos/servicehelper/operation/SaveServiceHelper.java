// Stand-in for the Cosmic platform's save service (kd.bos.servicehelper.operation): inserts/updates rows in the in-memory store by id.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datastore.EntityStore;

/** Saves rows (insert or update by id); ids are assigned to the caller's rows (and their entry rows) when 0/null. */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        return EntityStore.get().save(rows);
    }

    public static Object[] save(DynamicObjectType type, Object[] rows) {
        return EntityStore.get().save(toRows(rows));
    }

    public static Object[] save(List<DynamicObject> rows) {
        return EntityStore.get().save(rows == null ? new DynamicObject[0] : rows.toArray(new DynamicObject[0]));
    }

    public static Object[] save(DynamicObject row) {
        return EntityStore.get().save(new DynamicObject[] {row});
    }

    public static void update(DynamicObject[] rows) {
        EntityStore.get().save(rows);
    }

    public static void update(DynamicObject row) {
        EntityStore.get().save(new DynamicObject[] {row});
    }

    public static Object[] saveOperate(String entityName, DynamicObject[] rows) {
        return EntityStore.get().save(rows);
    }

    private static DynamicObject[] toRows(Object[] rows) {
        if (rows == null) {
            return new DynamicObject[0];
        }
        DynamicObject[] out = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            out[i] = (DynamicObject) rows[i];
        }
        return out;
    }
}
