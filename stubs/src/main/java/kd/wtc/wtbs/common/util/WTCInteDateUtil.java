// Stand-in for the WTC base module's display-date formatter (kd.wtc.wtbs.common.util): JVM default time zone (the
// platform's system zone) and the user date format yyyy-MM-dd (there is no signed-in user here); null gives "".
package kd.wtc.wtbs.common.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        if (date == null) {
            return "";
        }
        return formatLocalDateBySysTzAndUserFmt(WTCDateUtils.toLocalDate(date));
    }

    public static String formatLocalDateBySysTzAndUserFmt(LocalDate date) {
        if (date == null) {
            return "";
        }
        return date.format(DateTimeFormatter.ofPattern(USER_DATE_FORMAT));
    }
}
