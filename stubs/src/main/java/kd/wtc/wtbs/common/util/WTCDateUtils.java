// Stand-in for the WTC base module's date helpers (kd.wtc.wtbs.common.util): exact calendar arithmetic with java.time /
// Calendar in the JVM default time zone (the platform's system zone). Day ends are 23:59:59 (second precision, like the
// platform's datetime fields); day counts are calendar days, signed; the system date range is 1900-01-01..2999-12-31.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class WTCDateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** The system's smallest date (start of validity of history versions). */
    private static final LocalDate MIN_DATE = LocalDate.of(1900, 1, 1);

    /** The system's largest date (open end of history versions). */
    private static final LocalDate MAX_DATE = LocalDate.of(2999, 12, 31);

    private static final LocalTime DAY_LAST_TIME = LocalTime.of(23, 59, 59);

    private WTCDateUtils() {
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    // ---- conversions ----

    /** Start of the day (00:00) in the system zone; null stays null. */
    public static Date toDate(LocalDate date) {
        if (date == null) {
            return null;
        }
        return Date.from(date.atStartOfDay(zone()).toInstant());
    }

    /** The instant of the local date-time in the system zone; null stays null. */
    public static Date toDate(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return Date.from(dateTime.atZone(zone()).toInstant());
    }

    /** The calendar day of the date in the system zone; null stays null. */
    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(zone()).toLocalDate();
    }

    /** The local date-time of the date in the system zone; null stays null. */
    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(zone()).toLocalDateTime();
    }

    // ---- formatting / parsing ----

    /** The date in the given SimpleDateFormat pattern; null gives "". */
    public static String date2Str(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The text parsed with the given SimpleDateFormat pattern (strictly); empty or unparsable text gives null. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setLenient(false);
        try {
            return sdf.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** yyyy-MM-dd; null gives "". */
    public static String format(LocalDate date) {
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern(DATE_FORMAT));
    }

    // ---- arithmetic ----

    /** Calendar.add(field, amount) on the date (e.g. Calendar.YEAR = 1, Calendar.MONTH = 2); null stays null. */
    public static Date add(Date date, int calendarField, int amount) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    /** The date moved by whole calendar days, time of day kept; null stays null. */
    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /** The same time one calendar day earlier. */
    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    /** The same time one calendar day later. */
    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    /** The date moved by the given number of months (end of month clamped, time kept). */
    public static Date getCustomMouth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /** Calendar days from start to end (end day minus start day, times ignored, negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    /** Whole seconds from start to end (negative when end is earlier). */
    public static long calcDuringSecond(LocalDateTime start, LocalDateTime end) {
        return Duration.between(start, end).getSeconds();
    }

    public static long nano2millis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    // ---- day / month boundaries ----

    /** Today at 00:00. */
    public static Date getDayBegin() {
        return toDate(LocalDate.now(zone()));
    }

    /** The date's day at 00:00; null stays null. */
    public static Date getDayBegin(Date date) {
        return getZeroDate(date);
    }

    /** The date's day at 00:00; null stays null. */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        return toDate(toLocalDate(date));
    }

    /** The date's day at 23:59:59; null stays null. */
    public static Date getDayLastDate(Date date) {
        if (date == null) {
            return null;
        }
        return toDate(LocalDateTime.of(toLocalDate(date), DAY_LAST_TIME));
    }

    /** The last day of the date's month at 23:59:59 (the same time as getDayLastDate); null stays null. */
    public static Date getEndDayOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        LocalDate d = toLocalDate(date);
        return toDate(LocalDateTime.of(d.withDayOfMonth(d.lengthOfMonth()), DAY_LAST_TIME));
    }

    /** The month of the date, 1..12. */
    public static int getNowMonth(Date date) {
        return toLocalDate(date).getMonthValue();
    }

    // ---- comparisons ----

    /** The earlier of the two; a null argument yields the other one. */
    public static Date getMinDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.after(b) ? b : a;
    }

    /** The later of the two; a null argument yields the other one. */
    public static Date getMaxDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.before(b) ? b : a;
    }

    /** The system's largest end date, 2999-12-31 00:00. */
    public static Date getMaxEndDate() {
        return toDate(MAX_DATE);
    }

    /** The system's smallest date, 1900-01-01 00:00. */
    public static Date getMinEndDate() {
        return toDate(MIN_DATE);
    }

    /**
     * Whether the closed ranges [start1, end1] and [start2, end2] share at least one instant (left closed, right closed);
     * a null start is open to the past, a null end open to the future.
     */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        boolean startsBeforeOtherEnds = start1 == null || end2 == null || !start1.after(end2);
        boolean otherStartsBeforeEnds = start2 == null || end1 == null || !start2.after(end1);
        return startsBeforeOtherEnds && otherStartsBeforeEnds;
    }
}
