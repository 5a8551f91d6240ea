// Stand-in for a time interval of a bill (kd.wtc.wtbs.common.model): start and end.
package kd.wtc.wtbs.common.model;

import java.util.Date;

public class TimeInterval implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Date otStartDate;
    private Date otEndDate;

    public TimeInterval() {
    }

    public Date getOtStartDate() {
        return otStartDate;
    }

    public Date getOtEndDate() {
        return otEndDate;
    }

}
