// Stand-in for the Cosmic platform's metadata service (kd.bos.servicehelper): entity types derived from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.datastore.EntityStore;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityStore.get().typeOf(entityName);
    }
}
