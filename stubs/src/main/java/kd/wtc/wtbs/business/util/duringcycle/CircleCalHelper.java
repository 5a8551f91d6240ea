// Stand-in for the WTC cycle calculator (kd.wtc.wtbs): reads a quota cycle setting ("wtbd_cycset" + "wtbd_cycdateset") and cuts time into its cycles.
package kd.wtc.wtbs.business.util.duringcycle;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;

/**
 * Cycle setting ("wtbd_cycset"): id, name, circleunit (day, week, month, year, period), cirvalue (units per cycle,
 * at least 1), count (cycles at most, 0 = no limit), isappointdate (cycles end on an appointed day: weekdate 1..7 for
 * weeks, monthdate 1..31 or -1 = last day for months, yeardate "MM-dd" for years), interval + intervalunit (the first
 * cycle begins that long after the begin date), isassign, assigntype (begin/end), assignunit (year/month/day).
 * Cycle date setting ("wtbd_cycdateset"): cycrefdate (reference date kind: the begin date is the person's date of that
 * kind, from the reference-date map) or seldate (a fixed begin date).
 * Cycles run from the first cycle's begin until the one holding the end date (or count cycles); index from 1.
 */
public final class CircleCalHelper {

    private CircleCalHelper() {
    }

    public static CircleConfigVo getAndCheckConfig(DynamicObject cycSet, DynamicObject cycDateSet, Map<Long, Date> refDateMap, Date endDate) {
        if (cycSet == null) {
            throw new KDBizException("定额周期设置不存在。");
        }
        CircleConfigVo c = new CircleConfigVo();
        c.setId(cycSet.getLong("id"));
        c.setName(cycSet.getString("name") != null ? cycSet.getString("name") : cycSet.getString("number"));
        CircleUnitEnum unit = CircleUnitEnum.getByNameCode(cycSet.getString("circleunit"));
        if (unit == null) {
            throw new KDBizException("定额周期设置“" + c.getName() + "”的循环单位未知：" + cycSet.getString("circleunit") + "。");
        }
        c.setCircleUnit(unit);
        c.setCirValue(Math.max(1, cycSet.getInt("cirvalue")));
        c.setCount(Math.max(0, cycSet.getInt("count")));
        c.setAppointDate(cycSet.getBoolean("isappointdate"));
        c.setWeekDate(cycSet.getInt("weekdate"));
        c.setMonthDate(cycSet.getInt("monthdate"));
        c.setYearDate(cycSet.getString("yeardate"));
        c.setMonth(cycSet.getInt("month"));
        c.setInterval(Math.max(0, cycSet.getInt("interval")));
        c.setIntervalStr(String.valueOf(c.getInterval()));
        c.setIntervalUnit(CircleUnitEnum.getByNameCode(cycSet.getString("intervalunit")));
        c.setAssign(cycSet.getBoolean("isassign"));
        c.setAssignType(AssignTypeEnum.getByNameCode(cycSet.getString("assigntype")));
        c.setAssignUnit(AssignUnitEnum.getByNameCode(cycSet.getString("assignunit")));
        c.setEndDate(endDate);
        c.setDate(endDate);

        Date begin = null;
        if (cycDateSet != null) {
            long refId = cycDateSet.getLong("cycrefdate.id");
            if (refId != 0L) {
                c.setBeginDateId(refId);
                begin = refDateMap == null ? null : refDateMap.get(refId);
                if (begin == null) {
                    throw new KDBizException("定额周期设置“" + c.getName() + "”的循环基准日期（" + refId + "）在人员数据中没有值。");
                }
            } else {
                begin = cycDateSet.getDate("seldate");
            }
            c.setSelDate(cycDateSet.getDate("seldate"));
        }
        if (begin == null) {
            throw new KDBizException("定额周期设置“" + c.getName() + "”缺少循环开始日期。");
        }
        c.setBeginDate(begin);
        if (c.getAppointDate()) {
            if (unit == CircleUnitEnum.CIRCLE_UNIT_WEEK && (c.getWeekDate() < 1 || c.getWeekDate() > 7)) {
                throw new KDBizException("定额周期设置“" + c.getName() + "”的指定星期无效。");
            }
            if (unit == CircleUnitEnum.CIRCLE_UNIT_MONTH && (c.getMonthDate() == 0 || c.getMonthDate() > 31 || c.getMonthDate() < -1)) {
                throw new KDBizException("定额周期设置“" + c.getName() + "”的指定日无效。");
            }
            if (unit == CircleUnitEnum.CIRCLE_UNIT_YEAR) {
                monthDay(c);
            }
        }
        if (c.getAssign() && c.getAssignType() == null) {
            c.setAssignType(AssignTypeEnum.CYCLE_BEGIN);
        }
        return c;
    }

    public static List<CircleRestVo> getCircleByConfig(CircleConfigVo c) {
        List<CircleRestVo> list = new ArrayList<>(8);
        LocalDate end = c.getEndDate() == null ? null : local(c.getEndDate());
        if (c.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_PERIOD) {
            return byPeriods(c, end);
        }
        LocalDate start = local(c.getBeginDate());
        if (c.getInterval() > 0 && c.getIntervalUnit() != null) {
            start = plus(start, c.getIntervalUnit(), c.getInterval());
        }
        int index = 1;
        while (end == null || !start.isAfter(end)) {
            LocalDate cycleEnd = cycleEnd(c, start, index == 1);
            list.add(rest(c, index, start, cycleEnd));
            if (c.getCount() > 0 && index >= c.getCount()) {
                break;
            }
            if (end == null && index >= 1000) {
                break;
            }
            start = cycleEnd.plusDays(1);
            index++;
        }
        return list;
    }

    private static List<CircleRestVo> byPeriods(CircleConfigVo c, LocalDate end) {
        List<PerAttPeriod> periods = c.getPerAttPeriods();
        if (periods == null || periods.isEmpty()) {
            throw new KDBizException("定额周期设置“" + c.getName() + "”按考勤期间循环，但没有考勤期间。");
        }
        List<PerAttPeriod> sorted = new ArrayList<>(periods);
        sorted.sort((a, b) -> a.getPerAttBeginDate().compareTo(b.getPerAttBeginDate()));
        List<CircleRestVo> list = new ArrayList<>(sorted.size());
        int index = 1;
        for (int i = 0; i < sorted.size(); i += c.getCirValue()) {
            LocalDate s = local(sorted.get(i).getPerAttBeginDate());
            if (end != null && s.isAfter(end)) {
                break;
            }
            int last = Math.min(sorted.size(), i + c.getCirValue()) - 1;
            list.add(rest(c, index++, s, local(sorted.get(last).getPerAttEndDate())));
            if (c.getCount() > 0 && index > c.getCount()) {
                break;
            }
        }
        return list;
    }

    private static LocalDate cycleEnd(CircleConfigVo c, LocalDate start, boolean first) {
        if (!c.getAppointDate() || c.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_DAY) {
            return plus(start, c.getCircleUnit(), c.getCirValue()).minusDays(1);
        }
        int units = first ? 0 : c.getCirValue() - 1;
        LocalDate appointed;
        switch (c.getCircleUnit()) {
            case CIRCLE_UNIT_WEEK:
                appointed = start.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(c.getWeekDate())));
                return appointed.plusWeeks(units);
            case CIRCLE_UNIT_MONTH:
                appointed = dayOfMonth(start, c.getMonthDate());
                if (appointed.isBefore(start)) {
                    appointed = dayOfMonth(start.plusMonths(1), c.getMonthDate());
                }
                return units == 0 ? appointed : dayOfMonth(appointed.plusMonths(units), c.getMonthDate());
            default:
                MonthDay md = monthDay(c);
                appointed = md.atYear(start.getYear());
                if (appointed.isBefore(start)) {
                    appointed = md.atYear(start.getYear() + 1);
                }
                return appointed.plusYears(units);
        }
    }

    private static LocalDate dayOfMonth(LocalDate anyDayOfMonth, int monthDate) {
        int len = anyDayOfMonth.lengthOfMonth();
        int day = monthDate == -1 || monthDate > len ? len : monthDate;
        return anyDayOfMonth.withDayOfMonth(day);
    }

    private static MonthDay monthDay(CircleConfigVo c) {
        String s = c.getYearDate();
        try {
            String[] p = s.trim().split("[-/.]");
            return MonthDay.of(Integer.parseInt(p[p.length - 2]), Integer.parseInt(p[p.length - 1]));
        } catch (RuntimeException ex) {
            throw new KDBizException("定额周期设置“" + c.getName() + "”的指定日期无效：" + s + "。");
        }
    }

    private static LocalDate plus(LocalDate d, CircleUnitEnum unit, int n) {
        switch (unit) {
            case CIRCLE_UNIT_DAY:
                return d.plus(n, ChronoUnit.DAYS);
            case CIRCLE_UNIT_WEEK:
                return d.plusWeeks(n);
            case CIRCLE_UNIT_MONTH:
                return d.plusMonths(n);
            default:
                return d.plusYears(n);
        }
    }

    private static CircleRestVo rest(CircleConfigVo c, int index, LocalDate start, LocalDate end) {
        CircleRestVo r = new CircleRestVo();
        r.setIndex(index);
        r.setStartDate(toDate(start));
        Calendar last = Calendar.getInstance();
        last.setTime(toDate(end));
        last.set(Calendar.HOUR_OF_DAY, 23);
        last.set(Calendar.MINUTE, 59);
        last.set(Calendar.SECOND, 59);
        last.set(Calendar.MILLISECOND, 0);
        r.setEndDate(last.getTime());
        r.setInterval(c.getInterval());
        r.setCirValue(c.getCirValue());
        r.setCirDay(ChronoUnit.DAYS.between(start, end) + 1);
        r.setCircleUnit(c.getCircleUnit().getNameCode());
        if (c.getIntervalUnit() != null) {
            r.setIntervalUnit(c.getIntervalUnit().getNameCode());
        }
        r.setNumber(c.getName());
        r.setCycSetId(c.getId());
        r.setAssign(c.getAssign());
        if (c.getAppointDate()) {
            if (c.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_WEEK) {
                r.setAppointEndDate(WeekLoopDayEnum.getByKey(c.getWeekDate()).getName());
            } else if (c.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_MONTH) {
                r.setAppointEndDate(c.getMonthDate() == -1 ? "最后一日" : String.valueOf(c.getMonthDate()));
            } else if (c.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_YEAR) {
                r.setAppointEndDate(c.getYearDate());
            }
        }
        if (c.getAssign()) {
            r.setAssignType(c.getAssignType().getNameCode());
            if (c.getAssignUnit() != null) {
                r.setAssignUnit(c.getAssignUnit().getNameCode());
            }
            Calendar b = Calendar.getInstance();
            b.setTime(toDate(start));
            Calendar e = Calendar.getInstance();
            e.setTime(toDate(end));
            r.setAssignDate(AssignUnitEnum.getAssignDate(AssignTypeEnum.getDateByType(c.getAssignType(), b, e), c.getAssignUnit()));
        }
        return r;
    }

    private static LocalDate local(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
