// Stand-in for the Cosmic platform's query service (kd.bos.servicehelper): flat rows from the in-memory entity store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;

/** Flat rows keyed by each select field as written; a field through an entry collection gives one row per entry. */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return EntityStore.get().queryDataSet(entityName, selectFields, filters, orderBy, -1);
    }
}
