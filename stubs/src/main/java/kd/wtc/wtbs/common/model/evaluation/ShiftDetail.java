// Stand-in for one period row of a shift (kd.wtc.wtbs.common.model.evaluation): times in seconds of day and reference days; fields + accessors.
package kd.wtc.wtbs.common.model.evaluation;

public class ShiftDetail implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private long shiftPeriodId;
    private String outWorkType;
    private String refStartDay;
    private String refEndDay;
    private int shiftStartDate;
    private int shiftEndDate;
    private boolean workTimeStart;
    private boolean workTimeEnd;

    public long getShiftPeriodId() {
        return shiftPeriodId;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

}
