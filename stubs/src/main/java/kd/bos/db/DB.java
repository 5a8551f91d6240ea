// Stand-in for the Cosmic platform's database access (kd.bos.db): id generation for rows of the in-memory entity store.
package kd.bos.db;

import kd.bos.orm.datastore.EntityStore;

/** Ids come from one process-wide increasing sequence (shared with the store's own id assignment). */
public class DB {

    public static long genLongId(String table) {
        return EntityStore.get().nextId();
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = EntityStore.get().nextId();
        }
        return ids;
    }

    public static long genGlobalLongId() {
        return EntityStore.get().nextId();
    }
}
