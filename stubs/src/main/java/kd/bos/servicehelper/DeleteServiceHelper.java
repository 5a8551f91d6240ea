// Stand-in for the Cosmic platform's delete service (kd.bos.servicehelper): removes rows from the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    /** Deletes the rows matching the filters; returns how many were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        return EntityStore.get().delete(entityName, filters);
    }
}
