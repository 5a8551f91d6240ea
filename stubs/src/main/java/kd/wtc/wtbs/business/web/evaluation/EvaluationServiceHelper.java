// Stand-in for the WTC roster query (kd.wtc.wtbs): the rostered days of attendance files, read from "wts_roster" rows.
package kd.wtc.wtbs.business.web.evaluation;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

/**
 * Roster rows ("wts_roster"): attfileboid, attpersonid, rosterdate, shift (reference to the shift bo, "wtbd_shift"),
 * rostertype, holiday (text; "0" when none), datetype and origindatetype (references to "wtbd_datetype": id, number,
 * name, dateproperty.number), dateattribute and origindateattribute (date attribute codes; when empty, the date type's
 * "dateproperty.number"). A day of the range [startDate, endDate] or of the extra dates is returned when the file has
 * a roster row for it; the result is keyed by att file bo id.
 */
public final class EvaluationServiceHelper {

    static final String ROSTER_ENTITY = "wts_roster";

    private EvaluationServiceHelper() {
    }

    public static DutyShiftResponse getDutyShiftByAttFileBoIdWithDateList(Collection<Long> attFileBoIds, Date startDate, Date endDate, Collection<Date> dates) {
        Map<Long, List<DutyShift>> map = new LinkedHashMap<>(16);
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return new DutyShiftResponse(map);
        }
        Set<LocalDate> extra = new HashSet<>(16);
        if (dates != null) {
            for (Date d : dates) {
                if (d != null) {
                    extra.add(local(d));
                }
            }
        }
        LocalDate from = startDate == null ? null : local(startDate);
        LocalDate to = endDate == null ? null : local(endDate);
        DynamicObject[] rows = new HRBaseServiceHelper(ROSTER_ENTITY)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("attfileboid", "in", attFileBoIds)});
        Map<Long, DateType> dateTypes = new HashMap<>(8);
        Map<Long, String> dateTypeAttr = new HashMap<>(8);
        for (DynamicObject row : rows) {
            Date rosterDate = row.getDate("rosterdate");
            if (rosterDate == null) {
                continue;
            }
            LocalDate day = local(rosterDate);
            boolean inRange = (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
            if (!inRange && !extra.contains(day)) {
                continue;
            }
            DutyShift ds = new DutyShift();
            ds.setAttFileBaseBoId(row.getLong("attfileboid"));
            ds.setAttPersonId(row.getLong("attpersonid"));
            ds.setRosterDate(rosterDate);
            ds.setShiftId(row.getLong("shift.id"));
            ds.setRosterType(row.getString("rostertype"));
            String holiday = row.getString("holiday");
            ds.setHoliday(holiday == null || holiday.isEmpty() ? "0" : holiday);
            long dateTypeId = row.getLong("datetype.id");
            ds.setDateTypeModel(dateType(dateTypeId, dateTypes, dateTypeAttr));
            ds.setDateAttribute(attribute(row.getString("dateattribute"), dateTypeAttr.get(dateTypeId)));
            long originId = row.getLong("origindatetype.id");
            ds.setOriginDateTypeModel(dateType(originId, dateTypes, dateTypeAttr));
            ds.setOrginDateAttribute(attribute(row.getString("origindateattribute"), dateTypeAttr.get(originId)));
            map.computeIfAbsent(ds.getAttFileBaseBoId(), k -> new ArrayList<>(32)).add(ds);
        }
        for (List<DutyShift> list : map.values()) {
            list.sort((a, b) -> a.getRosterDate().compareTo(b.getRosterDate()));
        }
        return new DutyShiftResponse(map);
    }

    private static DateAttribute attribute(String code, String fallback) {
        String c = code == null || code.isEmpty() ? fallback : code;
        return c == null || c.isEmpty() ? null : DateAttribute.from(c);
    }

    private static DateType dateType(long id, Map<Long, DateType> cache, Map<Long, String> attrs) {
        if (id == 0L) {
            return null;
        }
        if (cache.containsKey(id)) {
            return cache.get(id);
        }
        DynamicObject row = new HRBaseServiceHelper("wtbd_datetype").loadSingle(id);
        DateType type = null;
        if (row != null) {
            String attr = row.getString("dateproperty.number");
            attrs.put(id, attr);
            Object name = row.get("name");
            OrmLocaleValue locale = name instanceof OrmLocaleValue ? (OrmLocaleValue) name : null;
            String chinese = locale != null ? locale.getLocaleValue_zh_CN() : row.getString("name");
            type = DateType.of(id, row.getString("number"), row.getString("name"), chinese,
                    attr == null || attr.isEmpty() ? null : DateAttribute.from(attr), locale);
        }
        cache.put(id, type);
        return type;
    }

    private static LocalDate local(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
