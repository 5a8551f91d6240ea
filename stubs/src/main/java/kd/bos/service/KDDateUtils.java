// Stand-in for the Cosmic platform's date helpers (kd.bos.service): the system time zone is the JVM default zone.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
