// Stand-in for a shift time point (kd.wtc.wtbs.common.model.evaluation): absolute time, card point flag, period type.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class ShiftInfoVo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Date absoluteShiftDate;
    private boolean isCardPoint;
    private String outWorkType;

    public Date getAbsoluteShiftDate() {
        return absoluteShiftDate;
    }

    public void setAbsoluteShiftDate(Date absoluteShiftDate) {
        this.absoluteShiftDate = absoluteShiftDate;
    }

    public boolean getIsCardPoint() {
        return isCardPoint;
    }

    public void setIsCardPoint(boolean isCardPoint) {
        this.isCardPoint = isCardPoint;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

}
