// Stand-in for the sibling module wtp's date range (kd.wtc.wtp.business.cumulate.trading): a closed date interval that builds store filters.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {
    private final Date start;
    private final Date end;

    private DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateRange range(Date start, Date end) {
        return new DateRange(start, end);
    }

    /** Rows whose closed interval [startField, endField] meets this closed interval: startField <= end and endField >= start. */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(new QFilter(endField, ">=", start));
    }
}
