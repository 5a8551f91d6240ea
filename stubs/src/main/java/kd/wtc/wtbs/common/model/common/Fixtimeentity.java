// Stand-in for a fixed cut time row (kd.wtc.wtbs.common.model.common): begin/end time with their reference days.
package kd.wtc.wtbs.common.model.common;

import java.time.LocalTime;

public class Fixtimeentity implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private LocalTime begintime;
    private String stagdate;
    private LocalTime endtime;
    private String etagdate;

    public Fixtimeentity() {
    }

    public Fixtimeentity(LocalTime begintime, String stagdate, LocalTime endtime, String etagdate) {
        this.begintime = begintime;
        this.stagdate = stagdate;
        this.endtime = endtime;
        this.etagdate = etagdate;
    }

    public LocalTime getBegintime() {
        return begintime;
    }

    public String getStagdate() {
        return stagdate;
    }

    public LocalTime getEndtime() {
        return endtime;
    }

    public String getEtagdate() {
        return etagdate;
    }

    @Override
    public String toString() {
        return "Fixtimeentity{" + stagdate + " " + begintime + " .. " + etagdate + " " + endtime + "}";
    }

}
