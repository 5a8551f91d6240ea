// Stand-in for a date range value (kd.wtc.wtbs.common.model): begin and end day.
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

public final class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date begin;
    private final Date end;

    private DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public static DateRange range(Date begin, Date end) {
        return new DateRange(begin, end);
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "DateRange{" + begin + " .. " + end + "}";
    }
}
