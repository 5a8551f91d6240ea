/*
 * Serializable base holding the fields shared by quota detail adjust and carry-adjust records; the
 * fields are protected so subclasses read them directly. The cross flag is derived from crossDay
 * when that date is set.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.util.Date;

public class QTAdjustDetailInfo implements Serializable {
    private static final long serialVersionUID = -6711939787156298102L;
    protected Long attFileBoId;
    protected Long qttype;
    protected Long periodCircle;
    protected Long periodNum;
    protected String source;
    protected Date crossDay;
    protected Long qtDetailId; //qttype明细ID
    /**
     * Starts false and turns true once setCrossDay receives a non-null date; no code here sets it
     * back to false.
     */
    protected boolean cross = false;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getQttype() {
        return qttype;
    }

    public void setQttype(Long qttype) {
        this.qttype = qttype;
    }

    public Long getPeriodCircle() {
        return periodCircle;
    }

    public void setPeriodCircle(Long periodCircle) {
        this.periodCircle = periodCircle;
    }

    public Long getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Long periodNum) {
        this.periodNum = periodNum;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    /**
     * Stores the date, null included, and raises cross only for a non-null value, so
     * setCrossDay(d) followed by setCrossDay(null) leaves crossDay null but isCross() still true.
     */
    public void setCrossDay(Date crossDay) {
        this.crossDay = crossDay;
        if(crossDay != null){
            this.cross = true;
        }
    }

    public Date getCrossDay() {
        return crossDay;
    }

    public boolean isCross() {
        return cross;
    }
}
