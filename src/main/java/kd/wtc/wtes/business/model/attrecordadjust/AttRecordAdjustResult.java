/*
 * Pairs one record adjustment with the value of the record before and after it, each held both as
 * a raw string and as a translated string for display. It is built once through with() and the
 * nested Builder, and afterwards only valueTransBefore can still be changed through its setter.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

public class AttRecordAdjustResult {

    private AttRecordAdjust attRecordAdjust;
    private String valueStringBefore;
    private String valueStringAfter;
    private String valueTransBefore;
    private String valueTransAfter;

    protected AttRecordAdjustResult() {
    }

    /**
     * Each call starts a new empty result, and any field not set on the builder stays null.
     */
    public static Builder with() {
        return new Builder(new AttRecordAdjustResult());
    }

    public static class Builder {
        protected AttRecordAdjustResult attRecordAdjustResult;

        protected Builder(AttRecordAdjustResult attRecordAdjustResult) {
            this.attRecordAdjustResult = attRecordAdjustResult;
        }

        public Builder attRecordAdjust(AttRecordAdjust attRecordAdjust) {
            this.attRecordAdjustResult.attRecordAdjust = attRecordAdjust;
            return this;
        }

        public Builder valueStringBefore(String valueStringBefore) {
            this.attRecordAdjustResult.valueStringBefore = valueStringBefore;
            return this;
        }

        public Builder valueTransBefore(String valueTransBefore) {
            this.attRecordAdjustResult.valueTransBefore = valueTransBefore;
            return this;
        }

        public Builder valueStringAfter(String valueStringAfter) {
            this.attRecordAdjustResult.valueStringAfter = valueStringAfter;
            return this;
        }

        public Builder valueTransAfter(String valueTransAfter) {
            this.attRecordAdjustResult.valueTransAfter = valueTransAfter;
            return this;
        }

        /**
         * The builder gives up its reference on build, so the same builder cannot set fields or
         * build again without throwing NullPointerException.
         */
        public AttRecordAdjustResult build() {
            AttRecordAdjustResult tmp = this.attRecordAdjustResult;
            this.attRecordAdjustResult = null;
            return tmp;
        }

    }

    public AttRecordAdjust getAttRecordAdjust() {
        return attRecordAdjust;
    }

    public String getValueStringBefore() {
        return valueStringBefore;
    }

    public String getValueTransBefore() {
        return valueTransBefore;
    }

    public String getValueTransAfter() {
        return valueTransAfter;
    }

    public String getValueStringAfter() {
        return valueStringAfter;
    }

    /**
     * This is the only field that can be changed after build, which lets the translated
     * before-value be filled in later.
     */
    public void setValueTransBefore(String valueTransBefore) {
        this.valueTransBefore = valueTransBefore;
    }


}
