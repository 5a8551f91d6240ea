// Stand-in for the WTC shift service (kd.wtc.wtbs): the standard working time of a shift ("wtbd_shift" row).
package kd.wtc.wtbs.business.shift;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Standard time in seconds: the shift's own "standardtime" when set, else the length of its work ("W") and overtime
 * ("O") sessions of "entryentity" (shiftstartdate/shiftenddate in seconds of the day; refstartday/refendday as the
 * module's RefDateType reads them); breaks and core-time marks do not count.
 */
public class ShiftService {

    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    public Integer getStandardTime(DynamicObject shift) {
        if (shift == null) {
            return 0;
        }
        if (shift.containsProperty("standardtime") && shift.get("standardtime") != null) {
            return shift.getInt("standardtime");
        }
        DynamicObjectCollection entries = shift.getDynamicObjectCollection("entryentity");
        int total = 0;
        if (entries != null) {
            for (DynamicObject e : entries) {
                String type = e.getString("outworktype");
                if (!"W".equals(type) && !"O".equals(type)) {
                    continue;
                }
                int start = e.getInt("shiftstartdate") + 86400 * dayOffset(e.getString("refstartday"));
                int end = e.getInt("shiftenddate") + 86400 * dayOffset(e.getString("refendday"));
                if (end > start) {
                    total += end - start;
                }
            }
        }
        return total;
    }

    private static int dayOffset(String ref) {
        if (ref == null) {
            return 0;
        }
        return kd.wtc.wtes.common.enums.RefDateType.from(ref).refIndex;
    }
}
