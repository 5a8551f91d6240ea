/*
 * Converts LocalDate and LocalDateTime values to Date using the system default zone; null in gives
 * null out.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * 核算状态的日期转换
 */
public final class TieStateUtil {

    private TieStateUtil() {
    }

    public static Date localDate2Date(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        // A date maps to the instant of midnight at the start of that day in the JVM's default
        // zone.
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTimeToDate(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        // The value is read in the JVM's default zone, so the same input gives a different instant
        // under another zone setting.
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
