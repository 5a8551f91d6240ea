// Stand-in for the Cosmic platform's metadata cache (kd.bos.entity): entity types derived from the in-memory store.
package kd.bos.entity;

import kd.bos.orm.datastore.EntityStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityStore.get().typeOf(entityName);
    }
}
