// Part of the WTC attendance-file service stand-in (kd.wtc.wtbs): reads attendance-file version rows ("wtp_attfilebase") from the entity store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

/**
 * Version rows: id, boid, number, attperson (ref), bsed..bsled (version validity), startdate..enddate (file
 * validity), iscurrentversion (false for versions), datastatus (usable: see WTCHisServiceHelper), discard (true:
 * the version is discarded), atttag (ref, attendstatus), wtteinfo (ref to the file's calculation state: accountto,
 * lockto, allowreaccounttime) and the organisation references the callers read. Rows are loaded whole (references
 * resolved), ordered by boid and bsed.
 */
public final class AttFileStore {

    public static final String ENTITY = "wtp_attfilebase";

    private AttFileStore() {
    }

    /** The usable, not discarded versions passing the filters. */
    public static List<DynamicObject> validVersions(List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(WTCHisServiceHelper.validWithoutEnableQFilter());
        all.add(new QFilter("discard", "=", Boolean.FALSE));
        return load(all);
    }

    /** The discarded versions passing the filters. */
    public static List<DynamicObject> discardedVersions(List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("iscurrentversion", "=", Boolean.FALSE));
        all.add(new QFilter("discard", "=", Boolean.TRUE));
        return load(all);
    }

    public static List<DynamicObject> load(List<QFilter> filters) {
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(
                filters.toArray(new QFilter[0]), "boid,bsed");
        List<DynamicObject> list = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject r : rows) {
                list.add(r);
            }
        }
        return list;
    }

    public static QFilter boIds(Collection<Long> boIds) {
        return new QFilter("boid", "in", boIds);
    }

    public static QFilter persons(Collection<Long> personIds) {
        return new QFilter("attperson.id", "in", personIds);
    }

    /** Versions valid on some day of [start, end] (an open bound is no limit). */
    public static void overlap(List<QFilter> filters, Date start, Date end) {
        if (end != null) {
            filters.add(new QFilter("bsed", "<=", end));
        }
        if (start != null) {
            filters.add(new QFilter("bsled", ">=", start));
        }
    }

    /** Only the rows whose atttag.attendstatus is one of the comma-separated statuses (null or blank: all). */
    public static List<DynamicObject> byAttendStatus(List<DynamicObject> rows, String attStatus) {
        if (attStatus == null || attStatus.trim().isEmpty()) {
            return rows;
        }
        List<String> wanted = new ArrayList<>(4);
        for (String s : attStatus.split(",")) {
            wanted.add(s.trim());
        }
        List<DynamicObject> list = new ArrayList<>(rows.size());
        for (DynamicObject r : rows) {
            if (wanted.contains(r.getString("atttag.attendstatus"))) {
                list.add(r);
            }
        }
        return list;
    }

    public static List<DynamicObject> distinct(List<DynamicObject> rows) {
        Map<Object, DynamicObject> byId = new LinkedHashMap<>(rows.size() * 2 + 1);
        for (DynamicObject r : rows) {
            byId.putIfAbsent(r.getPkValue(), r);
        }
        return new ArrayList<>(byId.values());
    }
}
