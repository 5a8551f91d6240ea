// Stand-in for the HR base platform's date helpers (kd.hr.hbp.common.util): Calendar arithmetic in the JVM default zone.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    /** The date moved by whole calendar days, time of day kept; null stays null. */
    public static Date addDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** The calendar year of the date. */
    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
}
