// Stand-in for the WTC attendance-file schedule service (kd.wtc.wtbs): the dated settings of attendance files (card, mode, period, time zone, plans) from "wtp_attfileschedule" rows.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/**
 * One "wtp_attfileschedule" row is one dated setting of one attendance file: id, attfileboid, type (the schedule key
 * - AttFileScheduleEnum key or AttFilePlanEnum sign), startdate..enddate (also handed out as bsed..bsled when those
 * are not set, and the other way round) and the value in the field the key names: "attcard", "attmode", "attperiod"
 * (texts or ids), "tz" (reference to a time zone: id, number, timedif) or the plan reference of the plan type
 * (AttFilePlanEnum.getEntityId, e.g. "vacationplan"). Results: key -> att file bo id -> rows ordered by start date;
 * every key asked is present.
 */
public class AttFileScheduleServiceImpl {

    static final String ENTITY = "wtp_attfileschedule";

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(Collection<String> keys, Collection<Long> attFileBoIds) {
        Map<String, Map<Long, List<DynamicObject>>> result = new LinkedHashMap<>(16);
        if (keys == null) {
            return result;
        }
        for (String key : keys) {
            result.put(key, new HashMap<>(16));
        }
        if (attFileBoIds == null || attFileBoIds.isEmpty() || keys.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter[]{
                new QFilter("attfileboid", "in", attFileBoIds), new QFilter("type", "in", keys)}, "startdate");
        for (DynamicObject row : rows) {
            normalize(row);
            Map<Long, List<DynamicObject>> byBo = result.get(row.getString("type"));
            if (byBo != null) {
                byBo.computeIfAbsent(row.getLong("attfileboid"), k -> new ArrayList<>(4)).add(row);
            }
        }
        return result;
    }

    /** The rows of one schedule; the flag (only current settings) changes nothing: all dated rows are handed out. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Collection<Long> attFileBoIds, AttFileScheduleEnum schedule, boolean flag) {
        String key = schedule.getKey();
        return queryAttFileSchedule(Collections.singletonList(key), attFileBoIds).get(key);
    }

    private static void normalize(DynamicObject row) {
        if (row.getDate("bsed") == null && row.getDate("startdate") != null) {
            row.set("bsed", row.getDate("startdate"));
        }
        if (row.getDate("startdate") == null && row.getDate("bsed") != null) {
            row.set("startdate", row.getDate("bsed"));
        }
        if (row.getDate("bsled") == null && row.getDate("enddate") != null) {
            row.set("bsled", row.getDate("enddate"));
        }
        if (row.getDate("enddate") == null && row.getDate("bsled") != null) {
            row.set("enddate", row.getDate("bsled"));
        }
    }
}
