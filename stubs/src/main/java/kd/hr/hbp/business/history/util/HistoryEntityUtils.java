// Stand-in for the HR base platform's history-entity helper (kd.hr.hbp.business.history.util): reads the business
// object id (boid) behind a reference to a time-versioned entity.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    /**
     * The id behind the reference field of the row: the referenced row's "boid" when it has one (a version of a
     * history entity), else its id; a field held as a plain id is returned as is; 0 when the field is empty.
     */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        if (row == null || field == null) {
            return 0L;
        }
        Object v = row.get(field);
        if (v == null) {
            v = row.get(field + "_id");
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            long boid = toLong(ref.get("boid"));
            if (boid != 0L) {
                return boid;
            }
            return toLong(ref.getPkValue());
        }
        return toLong(v);
    }

    private static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (!s.isEmpty()) {
                try {
                    return Long.parseLong(s);
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }
}
