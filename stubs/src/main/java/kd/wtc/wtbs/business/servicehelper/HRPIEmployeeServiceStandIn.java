// Stand-in for the HR person service (hrpi, IHRPIEmployeeService.listPersonServiceLenByDateRange[New]): service lengths computed from "hrpi_employee" rows.
package kd.wtc.wtbs.business.servicehelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Request: employeeids (employee boids), startdate, enddate (Date), precision (years: 1, 0.5 or finer).
 * Employee versions are "hrpi_employee" rows (boid, startdate = start of employment, joinworktime = start of social
 * work, servicelenadjust = years added to the counted company service). For each employee and each of socialWork
 * (from joinworktime, else the first startdate), companyWork (from the first startdate) and comSerCount (companyWork
 * plus servicelenadjust) the range is cut at every step of the precision (anniversaries for 1, half-years for 0.5,
 * months otherwise); each piece "yyyy-MM-dd~yyyy-MM-dd" maps to the years served at its first day.
 * Answer: {"success": true, "data": {employeeId: {type: {range: years}}}}. Both method names compute the same.
 */
final class HRPIEmployeeServiceStandIn {

    private HRPIEmployeeServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> listPersonServiceLenByDateRange(Map<String, Object> req, boolean newAlgorithm) {
        Map<String, Object> res = new HashMap<>(4);
        Object idsObj = req.get("employeeids");
        Date start = (Date) req.get("startdate");
        Date end = (Date) req.get("enddate");
        if (!(idsObj instanceof Collection) || start == null || end == null) {
            res.put("success", Boolean.FALSE);
            res.put("message", "employeeids, startdate and enddate are required");
            return res;
        }
        double precision = req.get("precision") instanceof Number ? ((Number) req.get("precision")).doubleValue() : 1D;
        int stepMonths = precision >= 1D ? 12 : (precision >= 0.5D ? 6 : 1);
        List<Long> ids = new ArrayList<>();
        for (Object o : (Collection<Object>) idsObj) {
            if (o != null) {
                ids.add(Long.valueOf(o.toString()));
            }
        }
        Map<Long, Map<String, Map<String, Double>>> data = new LinkedHashMap<>(ids.size());
        if (!ids.isEmpty()) {
            DynamicObject[] rows = new HRBaseServiceHelper("hrpi_employee").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("boid", "in", ids)});
            Map<Long, List<DynamicObject>> byEmployee = new HashMap<>(ids.size());
            for (DynamicObject row : rows) {
                byEmployee.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>(2)).add(row);
            }
            LocalDate from = toLocal(start);
            LocalDate to = toLocal(end);
            for (Map.Entry<Long, List<DynamicObject>> e : byEmployee.entrySet()) {
                Date first = null;
                Date joinWork = null;
                double adjust = 0D;
                for (DynamicObject row : e.getValue()) {
                    Date s = row.getDate("startdate");
                    if (s != null && (first == null || s.before(first))) {
                        first = s;
                    }
                    Date j = row.getDate("joinworktime");
                    if (j != null && (joinWork == null || j.before(joinWork))) {
                        joinWork = j;
                    }
                    if (row.containsProperty("servicelenadjust") && row.get("servicelenadjust") != null) {
                        adjust = Math.max(adjust, row.getBigDecimal("servicelenadjust").doubleValue());
                    }
                }
                if (first == null) {
                    continue;
                }
                Map<String, Map<String, Double>> types = new LinkedHashMap<>(4);
                types.put("socialWork", ranges(toLocal(joinWork != null ? joinWork : first), from, to, stepMonths, 0D));
                types.put("companyWork", ranges(toLocal(first), from, to, stepMonths, 0D));
                types.put("comSerCount", ranges(toLocal(first), from, to, stepMonths, adjust));
                data.put(e.getKey(), types);
            }
        }
        res.put("success", Boolean.TRUE);
        res.put("newAlgorithm", newAlgorithm);
        res.put("data", data);
        return res;
    }

    private static Map<String, Double> ranges(LocalDate origin, LocalDate from, LocalDate to, int stepMonths, double add) {
        Map<String, Double> map = new LinkedHashMap<>(8);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        LocalDate pieceStart = from;
        while (!pieceStart.isAfter(to)) {
            long months = pieceStart.isBefore(origin) ? 0L : ChronoUnit.MONTHS.between(origin, pieceStart);
            long steps = months / stepMonths;
            LocalDate next = pieceStart.isBefore(origin) ? origin : origin.plusMonths((steps + 1) * stepMonths);
            LocalDate pieceEnd = next.minusDays(1);
            if (pieceEnd.isAfter(to)) {
                pieceEnd = to;
            }
            double years = steps * stepMonths / 12D + add;
            map.put(fmt.format(toDate(pieceStart)) + "~" + fmt.format(toDate(pieceEnd)), years);
            pieceStart = pieceEnd.plusDays(1);
        }
        return map;
    }

    private static LocalDate toLocal(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
