/*
 * Extends the shared adjustment detail with the fields of one modification: an id, the method and
 * value of the change, a modify date kept as text, a delay unit and value, creation and
 * modification times, and a conversion flag. It is plain state with accessors plus a toString for
 * logging.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QTDetailAdjust extends QTAdjustDetailInfo implements Serializable {
    private static final long serialVersionUID = -8818829099877349107L;
    /**
     * Own id, separate from the qtDetailId inherited from the base class.
     */
    private Long id;
    private String mdfyMethod;
    private BigDecimal mdfyValue;
    /**
     * Held as a String rather than a Date, so no format is checked here.
     */
    private String mdfyDate;
    private String delayUnit;
    private BigDecimal delayValue;
    private Date createTime;
    private Date modfyTime;
    /**
     * Exposed as isDpConvert and setDpConvert, the boolean bean naming for a property called
     * dpConvert.
     */
    private boolean isDpConvert;


    public String getMdfyMethod() {
        return mdfyMethod;
    }

    public void setMdfyMethod(String mdfyMethod) {
        this.mdfyMethod = mdfyMethod;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }

    public String getMdfyDate() {
        return mdfyDate;
    }

    public void setMdfyDate(String mdfyDate) {
        this.mdfyDate = mdfyDate;
    }

    public String getDelayUnit() {
        return delayUnit;
    }

    public void setDelayUnit(String delayUnit) {
        this.delayUnit = delayUnit;
    }

    public BigDecimal getDelayValue() {
        return delayValue;
    }

    public void setDelayValue(BigDecimal delayValue) {
        this.delayValue = delayValue;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isDpConvert() {
        return isDpConvert;
    }

    public void setDpConvert(boolean dpConvert) {
        isDpConvert = dpConvert;
    }

    public Date getModfyTime() {
        return modfyTime;
    }

    public void setModfyTime(Date modfyTime) {
        this.modfyTime = modfyTime;
    }

    /**
     * Prints the base fields and the modification fields but leaves out id, qtDetailId, cross,
     * createTime and modfyTime; crossDay goes through Date.toString inside quotes, and a null one
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "QTDetailAdjust{" +
                "attFileBoId=" + attFileBoId +
                ", qttype=" + qttype +
                ", mdfyMethod='" + mdfyMethod + '\'' +
                ", mdfyValue=" + mdfyValue +
                ", periodCircle=" + periodCircle +
                ", periodNum=" + periodNum +
                ", source='" + source + '\'' +
                ", crossDay='" + crossDay + '\'' +
                ", mdfyDate='" + mdfyDate + '\'' +
                ", delayUnit='" + delayUnit + '\'' +
                ", delayValue=" + delayValue +
                ",isDpConvert=" + isDpConvert +
                '}';
    }
}
