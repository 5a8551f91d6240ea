// Stand-in for the Cosmic platform's save service (kd.bos.servicehelper.operation): inserts/updates rows in the in-memory store by id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.EntityStore;

/** Saves rows (insert or update by id); ids are assigned to the caller's rows (and their entry rows) when 0/null. */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        return EntityStore.get().save(rows);
    }
}
