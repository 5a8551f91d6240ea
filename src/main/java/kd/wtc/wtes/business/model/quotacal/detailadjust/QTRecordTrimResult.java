/*
 * Holds the outcome of trimming one quota record: the detail adjustment applied and the values
 * before and after it. Instances are only made through with(), whose Builder fills the fields of
 * one shared instance and hands it over in build().
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.math.BigDecimal;

public class QTRecordTrimResult {
    private QTDetailAdjust qtDetailAdjust;
    private BigDecimal valueBefore;
    private BigDecimal valueAfter;

    /**
     * Being protected, this constructor keeps outside callers on with(), so every instance they
     * get has passed through a Builder.
     */
    protected QTRecordTrimResult(){

    }

    public static QTRecordTrimResult.Builder with() {
        return new QTRecordTrimResult.Builder(new QTRecordTrimResult());
    }

    public static class Builder{

        protected QTRecordTrimResult attRecordTrimResult;

        /**
         * The Builder writes straight into this instance rather than copying values, so each
         * setter call changes the object that build() later returns.
         */
        protected Builder(QTRecordTrimResult attRecordAdjustResult){
            this.attRecordTrimResult = attRecordAdjustResult;
        }

        public Builder qtRecordAdjust(QTDetailAdjust qtDetailAdjust){
            this.attRecordTrimResult.qtDetailAdjust = qtDetailAdjust;
            return this;
        }

        public Builder valueBefore(BigDecimal valueBefore){
            this.attRecordTrimResult.valueBefore = valueBefore;
            return this;
        }

        public Builder valueAfter(BigDecimal valueAfter){
            this.attRecordTrimResult.valueAfter = valueAfter;
            return this;
        }

        public QTRecordTrimResult build(){
            QTRecordTrimResult tmp = this.attRecordTrimResult;
            // Clearing the reference ends the builder's use: a second build() returns null, and
            // any setter called afterwards throws NullPointerException instead of altering the
            // result already handed out.
            this.attRecordTrimResult = null;
            return tmp;
        }

    }

    public QTDetailAdjust getQtDetailAdjust() {
        return qtDetailAdjust;
    }

    public BigDecimal getValueBefore() {
        return valueBefore;
    }

    public BigDecimal getValueAfter() {
        return valueAfter;
    }
}
