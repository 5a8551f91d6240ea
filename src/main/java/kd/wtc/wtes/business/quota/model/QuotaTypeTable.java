/*
 * Wraps a map from id to QuotaType for lookup by id; the constructor stores the given map itself.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.util.Map;

public class QuotaTypeTable implements Serializable {
    private static final long serialVersionUID = 7257581893835442389L;

    private Map<Long, QuotaType> quotaTypeTableMap;

    public QuotaTypeTable(Map<Long, QuotaType> quotaTypeTableMap) {
        this.quotaTypeTableMap = quotaTypeTableMap;
    }

    /**
     * A null map yields null, the same result as an id with no entry.
     */
    public QuotaType getQuotaTypeById(Long id) {
        if (quotaTypeTableMap == null) {
            return null;
        } else {
            return quotaTypeTableMap.get(id);
        }
    }

    @Override
    public String toString() {
        return "QuotaTypeTable{" +
                "quotaTypeTableMap=" + quotaTypeTableMap +
                '}';
    }
}
