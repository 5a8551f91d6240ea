/*
 * Holds the outcome of applying one adjustment rule: the value before and after, the receiving
 * side's before and after values when the rule moves a value, and the period id the adjustment
 * falls in. Instances are built only through with(): each Builder method sets one field and
 * returns the same builder for chaining, and build() hands over the finished object.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;

/**
 * 考勤记录调整结果
 * */
public class AttRecordTrimResult {
    /**
     * 考勤记录调整规则
     * */
    private AttRecordAdjust attRecordAdjust;

    /**
     * 调整前的值
     * */
    private BigDecimal valueBefore;

    /**
     * 调整后的值
     * */
    private BigDecimal valueAfter;

    /**
     * 移动的补入方调整前的值
     * */
    private BigDecimal valueToBefore;

    /**
     * 移动的补入方调整后的值
     * */
    private BigDecimal valueToAfter;

    /**
     * 调整所在期间
     * */
    private Long attperiodId;

    /**
     * Protected so that ordinary callers go through with() and the Builder, since the class has no
     * setters.
     */
    protected AttRecordTrimResult(){}

    public static Builder with()
    {
        // Every call starts a fresh, empty result, and fields that are never set stay null.
        return new Builder(new AttRecordTrimResult());
    }

    public static class Builder
    {
        protected AttRecordTrimResult attRecordTrimResult;

        /**
         * The builder writes straight into this one instance instead of copying fields when
         * build() runs.
         */
        protected Builder(AttRecordTrimResult attRecordAdjustResult){
            this.attRecordTrimResult = attRecordAdjustResult;
        }

        public AttRecordTrimResult.Builder attRecordAdjust(AttRecordAdjust attRecordAdjust)
        {
            attRecordTrimResult.attRecordAdjust = attRecordAdjust;
            return this;
        }

        public AttRecordTrimResult.Builder valueBefore(BigDecimal valueBefore)
        {
            attRecordTrimResult.valueBefore = valueBefore;
            return this;
        }

        public AttRecordTrimResult.Builder valueAfter(BigDecimal valueAfter)
        {
            attRecordTrimResult.valueAfter = valueAfter;
            return this;
        }

        public AttRecordTrimResult.Builder valueToBefore(BigDecimal valueToBefore)
        {
            attRecordTrimResult.valueToBefore = valueToBefore;
            return this;
        }

        public Builder valueToAfter(BigDecimal valueToAfter)
        {
            attRecordTrimResult.valueToAfter = valueToAfter;
            return this;
        }

        public AttRecordTrimResult.Builder attperiodId(Long attperiodId)
        {
            attRecordTrimResult.attperiodId = attperiodId;
            return this;
        }

        public AttRecordTrimResult build()
        {
            // build() drops the builder's reference, so each builder yields exactly one result:
            // calling a setter afterwards throws NullPointerException, and a second build()
            // returns null.
            AttRecordTrimResult tmp = attRecordTrimResult;
            attRecordTrimResult = null;

            return tmp;

        }
    }

    public AttRecordAdjust getAttRecordAdjust() {
        return attRecordAdjust;
    }

    public BigDecimal getValueBefore() {
        return valueBefore;
    }

    public BigDecimal getValueAfter() {
        return valueAfter;
    }

    public BigDecimal getValueToBefore() {
        return valueToBefore;
    }

    public BigDecimal getValueToAfter() {
        return valueToAfter;
    }

    public Long getAttperiodId() {
        return attperiodId;
    }
}
