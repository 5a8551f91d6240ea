/*
 * Holds one time-sequenced version of a quota overdraft setting. It stores an overdraft type, a
 * fixed value, a percentage, a rounding rule id, the attendance item being processed and the item
 * the result is written to. Nothing is calculated here. Values are set through chained setters
 * after construction with a TimeSeqInfo, while canOdValue is set separately through a setter that
 * returns void.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;

/**
 * 额度透支配置
 */
public class QTOverDraw extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    private static final long serialVersionUID = 6611064580588323367L;

    private QTOverDrawTypeEnum overDrawType;
    //固定值
    private BigDecimal fixValue;
    //百分比
    private BigDecimal percentValue;
    //舍入规则
    private long roundRule;
    //被处理的考勤项目
    private long oriOverAttItem;
    //结果写入的考勤项目
    private long overTimeAttItem;

    /**
     * Stored as a long, unlike the BigDecimal fixValue and percentValue, so it cannot hold a
     * fractional amount.
     */
    private long canOdValue;

    /**
     * Only the TimeSeqInfo is passed on. The type and the BigDecimal values stay null and the ids
     * stay zero until set.
     */
    public QTOverDraw(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTOverDrawTypeEnum getOverDrawType() {
        return overDrawType;
    }

    public QTOverDraw setOverDrawType(QTOverDrawTypeEnum overDrawType) {
        this.overDrawType = overDrawType;
        return this;
    }

    public BigDecimal getFixValue() {
        return fixValue;
    }

    /**
     * This class does not decide whether fixValue or percentValue applies; both may be set, and
     * either may remain null.
     */
    public QTOverDraw setFixValue(BigDecimal fixValue) {
        this.fixValue = fixValue;
        return this;
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    public QTOverDraw setPercentValue(BigDecimal percentValue) {
        this.percentValue = percentValue;
        return this;
    }

    public long getRoundRule() {
        return roundRule;
    }

    public QTOverDraw setRoundRule(long roundRule) {
        this.roundRule = roundRule;
        return this;
    }

    public long getOriOverAttItem() {
        return oriOverAttItem;
    }

    public QTOverDraw setOriOverAttItem(long oriOverAttItem) {
        this.oriOverAttItem = oriOverAttItem;
        return this;
    }

    public long getOverTimeAttItem() {
        return overTimeAttItem;
    }

    public QTOverDraw setOverTimeAttItem(long overTimeAttItem) {
        this.overTimeAttItem = overTimeAttItem;
        return this;
    }

    public long getCanOdValue() {
        return canOdValue;
    }

    /**
     * Returns void, so unlike the other setters it cannot be part of a chain.
     */
    public void setCanOdValue(long canOdValue) {
        this.canOdValue = canOdValue;
    }
}
