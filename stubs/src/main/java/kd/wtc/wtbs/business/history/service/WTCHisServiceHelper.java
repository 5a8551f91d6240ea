// Stand-in for the WTC history-version helper (kd.wtc.wtbs): filters for the usable versions of time-sequenced rows, the versions overlapping a range, and the bounds of the version timeline.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.HisDataStatus;

/**
 * History rows: the current row of an object (iscurrentversion = true, id = boid) and its versions
 * (iscurrentversion = false, boid, bsed..bsled, datastatus, enable). Usable versions have data status expired,
 * effective or scheduled; the timeline runs from 1900-01-01 to 2999-12-31 (the "bsled" of an open version).
 */
public final class WTCHisServiceHelper {

    private static final List<String> USABLE = Arrays.asList(HisDataStatus.EXPIRATION.code,
            HisDataStatus.EFFECTIVE.code, HisDataStatus.SCHEDULE_EFFECTIVE.code);

    private WTCHisServiceHelper() {
    }

    /** Usable, enabled versions. */
    public static QFilter validQFilter() {
        QFilter f = validWithoutEnableQFilter();
        f.and(new QFilter("enable", "=", "1"));
        return f;
    }

    /** Usable versions, enabled or not. */
    public static QFilter validWithoutEnableQFilter() {
        QFilter f = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        f.and(new QFilter("datastatus", "in", USABLE));
        return f;
    }

    /** The usable versions of the objects of the entity whose validity overlaps [from, to] (an open end where null). */
    public static List<DynamicObject> versionsOverlapping(String entity, Date from, Date to, Collection<Long> boIds) {
        if (boIds == null || boIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        QFilter f = validWithoutEnableQFilter();
        f.and(new QFilter("boid", "in", boIds));
        if (to != null) {
            f.and(new QFilter("bsed", "<=", to));
        }
        if (from != null) {
            f.and(new QFilter("bsled", ">=", from));
        }
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{f})));
    }

    public static Date getMinEndDate() {
        return date(1900, 1, 1);
    }

    public static Date getMaxEndDate() {
        return date(2999, 12, 31);
    }

    private static Date date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 0, 0, 0);
        return c.getTime();
    }
}
