// Stand-in for a shift (kd.wtc.wtbs.common.model.evaluation): fields + accessors.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

public class Shift implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String chineseName;
    private String shiftType;
    private boolean off;
    private boolean offNonPlan;
    private List<ShiftDetail> shiftDetailList;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getShiftType() {
        return shiftType;
    }

    public boolean isOff() {
        return off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

}
