/*
 * Shifts Date, LocalDate and LocalDateTime values by the day offset a RefDateType implies, and
 * measures the seconds between two times of day that each sit on a reference day. All three shift
 * overloads use the same mapping: NEXTDAY adds one day, LASTDAY subtracts one, and any other
 * value, including null, leaves the input unchanged. A null date yields null.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtes.common.enums.RefDateType;
import kd.wtc.wtes.common.util.Assert;

public interface WTESDateUtils {


    static Date advanceDateByRefDateType(final Date date, final RefDateType refDateType) {
        if (date == null){
            return null;
        }
        int advanceValue = refDateType == RefDateType.NEXTDAY ? 1 : (refDateType == RefDateType.LASTDAY
                ? -1 : 0);
        final Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.add(Calendar.DAY_OF_YEAR, advanceValue);
        return instance.getTime();
    }

    static LocalDate advanceDateByRefDateType(final LocalDate localDate, final RefDateType refDateType) {
        if (localDate == null){
            return null;
        }
        int advanceValue = refDateType == RefDateType.NEXTDAY ? 1 : (refDateType == RefDateType.LASTDAY
                ? -1 : 0);
        return localDate.plusDays(advanceValue);
    }


    static LocalDateTime advanceDateByRefDateType(final LocalDateTime localDateTime, final RefDateType refDateType) {
        if (localDateTime == null){
            return null;
        }
        int advanceValue = refDateType == RefDateType.NEXTDAY ? 1 : (refDateType == RefDateType.LASTDAY
                ? -1 : 0);
        return localDateTime.plusDays(advanceValue);
    }


    /**
     * 计算两个带相对日期的时间点之间的差值(秒）.
     *
     * @param time1   第一个时间点
     * @param ref1    第一个时间点的相对日期
     * @param time2   第二个时间点
     * @param ref2    第二个时间点的相对日期
     * @return 计算后的差值（秒）
     */
    static int durationBetweenRefTimePoints(final LocalTime time1, final RefDateType ref1,
                                            final LocalTime time2, final RefDateType ref2) {
        Assert.nonNull(time1, "time1");
        Assert.nonNull(ref1, "RefDateType could not be null");
        Assert.nonNull(time2, "time2");
        Assert.nonNull(ref2, "RefDateType could not be null");
        // Equal references put both times on the same day, so the result is the plain
        // second-of-day difference, which may be negative.
        if (ref1 == ref2) {
            return time2.toSecondOfDay() - time1.toSecondOfDay();
        }
        // Each step of refIndex between the two references adds 86400 seconds. For example, if
        // ref2's refIndex is one above ref1's, 23:00 to 01:00 gives 3600 - 82800 + 86400 = 7200.
        return time2.toSecondOfDay() - time1.toSecondOfDay() + 86400 * (ref2.refIndex - ref1.refIndex);
    }
}
