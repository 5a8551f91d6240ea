// Stand-in for the Cosmic platform's login-module date formatter (kd.bos.login.utils): SimpleDateFormat in the JVM default zone.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date in the given pattern; null gives null. */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
