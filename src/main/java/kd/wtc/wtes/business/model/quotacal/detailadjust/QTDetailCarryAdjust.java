/*
 * Records one carry-down adjustment: the shared adjustment detail fields plus an id, a creation
 * time and a linked QTDetailCarryDown object. Its overrides of the base accessors only read or
 * write the same inherited protected fields, so they behave like the base methods.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.util.Date;

public class QTDetailCarryAdjust extends QTAdjustDetailInfo implements Serializable {

    private static final long serialVersionUID = -8818829099877349108L;
    /**
     * Own id, separate from the inherited qtDetailId.
     */
    private Long id;
    private Date createTime;
    /**
     * Linked carry-down object, stored by reference; null until set.
     */
    private QTDetailCarryDown qtDetailCarryDown;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getAttFileBoId() {
        return attFileBoId;
    }

    @Override
    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    @Override
    public Long getQttype() {
        return qttype;
    }

    @Override
    public void setQttype(Long qttype) {
        this.qttype = qttype;
    }

    @Override
    public Long getPeriodCircle() {
        return periodCircle;
    }

    @Override
    public void setPeriodCircle(Long periodCircle) {
        this.periodCircle = periodCircle;
    }

    @Override
    public Long getPeriodNum() {
        return periodNum;
    }

    @Override
    public void setPeriodNum(Long periodNum) {
        this.periodNum = periodNum;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Only the crossDay getter is overridden; setCrossDay stays the base version, so setting a
     * non-null day still raises the inherited cross flag.
     */
    @Override
    public Date getCrossDay() {
        return crossDay;
    }

    @Override
    public Long getQtDetailId() {
        return qtDetailId;
    }

    @Override
    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public QTDetailCarryDown getQtDetailCarryDown() {
        return qtDetailCarryDown;
    }

    public void setQtDetailCarryDown(QTDetailCarryDown qtDetailCarryDown) {
        this.qtDetailCarryDown = qtDetailCarryDown;
    }
}
