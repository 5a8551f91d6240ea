// Stand-in for the Cosmic platform's business-data loader (kd.bos.servicehelper): whole rows from the in-memory entity store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;

/** Loads whole rows (copies, references resolved); the select list is not needed to load whole rows and is ignored. */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return EntityStore.get().newRow(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return EntityStore.get().load(entityName, filters, null, -1);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return EntityStore.get().loadById(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = EntityStore.get().load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return toMap(EntityStore.get().load(entityName, filters, null, -1));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return toMap(EntityStore.get().load(entityName, filters, null, -1));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        return toMap(EntityStore.get().load(entityName, filters, orderBy, -1));
    }

    private static Map<Object, DynamicObject> toMap(DynamicObject[] rows) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>(rows.length * 2 + 1);
        for (DynamicObject row : rows) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }
}
