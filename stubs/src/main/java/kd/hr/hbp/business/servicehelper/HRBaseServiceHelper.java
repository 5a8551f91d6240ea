// Stand-in for the HR base platform's per-entity data helper (kd.hr.hbp): query/load/save/delete on one entity of the in-memory store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * query/load* return whole rows (copies, references resolved; the select list is ignored); queryOriginal* return flat
 * rows keyed by the select fields as written (as QueryServiceHelper.query). save/update insert or update by id.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private static EntityStore store() {
        return EntityStore.get();
    }

    private static QFilter[] arr(QFilter f) {
        return f == null ? new QFilter[0] : new QFilter[] {f};
    }

    // ------------------------------------------------------------ new rows

    public DynamicObject generateEmptyDynamicObject() {
        return store().newRow(entityName);
    }

    // ------------------------------------------------------------ whole rows

    public DynamicObject[] query(QFilter[] filters) {
        return store().load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return store().load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return store().load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return store().load(entityName, filters, orderBy, top);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return store().loadById(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(store().load(entityName, filters, null, 1));
    }

    public DynamicObject loadSingle(Object pk) {
        return store().loadById(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(store().load(entityName, arr(filter), null, 1));
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(store().load(entityName, filters, null, 1));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return store().load(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return store().load(entityName, filters, orderBy, -1);
    }

    // ------------------------------------------------------------ flat rows

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return store().query(entityName, selectFields, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return store().query(entityName, selectFields, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return store().queryDataSet(entityName, selectFields, filters, null, -1);
    }

    public boolean isExists(QFilter filter) {
        return store().exists(entityName, arr(filter));
    }

    // ------------------------------------------------------------ writes

    public Object[] save(DynamicObject[] rows) {
        return store().save(rows);
    }

    public Object[] save(DynamicObjectCollection rows) {
        return store().save(rows == null ? new DynamicObject[0] : rows.toArray(new DynamicObject[0]));
    }

    /** Saves one row; returns the saved row (the caller's object, with its id set). */
    public Object saveOne(DynamicObject row) {
        Object[] out = store().save(new DynamicObject[] {row});
        return out.length == 0 ? null : out[0];
    }

    public void updateOne(DynamicObject row) {
        store().save(new DynamicObject[] {row});
    }

    public void delete(Object[] pks) {
        store().deleteByIds(entityName, pks);
    }

    public int deleteByFilter(QFilter filter) {
        return store().delete(entityName, arr(filter));
    }

    public int deleteByFilter(QFilter[] filters) {
        return store().delete(entityName, filters);
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows == null || rows.length == 0 ? null : rows[0];
    }
}
