// Stand-in for the WTC base module's date helpers (kd.wtc.wtbs.common.util.third.util): hands on to commons-lang3 DateUtils (JVM default time zone).
package kd.wtc.wtbs.common.util.third.util;

import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** The date moved by the given number of calendar days, time of day kept. */
    public static Date addDays(Date date, int amount) {
        return org.apache.commons.lang3.time.DateUtils.addDays(date, amount);
    }

    /** Whether both dates fall on the same calendar day; both must be non-null. */
    public static boolean isSameDay(Date date1, Date date2) {
        return org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
    }
}
