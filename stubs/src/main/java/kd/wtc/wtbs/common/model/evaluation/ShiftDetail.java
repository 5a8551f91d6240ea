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

    public void setShiftPeriodId(long shiftPeriodId) {
        this.shiftPeriodId = shiftPeriodId;
    }

    public String getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

    public String getRefStartDay() {
        return refStartDay;
    }

    public void setRefStartDay(String refStartDay) {
        this.refStartDay = refStartDay;
    }

    public String getRefEndDay() {
        return refEndDay;
    }

    public void setRefEndDay(String refEndDay) {
        this.refEndDay = refEndDay;
    }

    public int getShiftStartDate() {
        return shiftStartDate;
    }

    public void setShiftStartDate(int shiftStartDate) {
        this.shiftStartDate = shiftStartDate;
    }

    public int getShiftEndDate() {
        return shiftEndDate;
    }

    public void setShiftEndDate(int shiftEndDate) {
        this.shiftEndDate = shiftEndDate;
    }

    public boolean isWorkTimeStart() {
        return workTimeStart;
    }

    public void setWorkTimeStart(boolean workTimeStart) {
        this.workTimeStart = workTimeStart;
    }

    public boolean isWorkTimeEnd() {
        return workTimeEnd;
    }

    public void setWorkTimeEnd(boolean workTimeEnd) {
        this.workTimeEnd = workTimeEnd;
    }

}
