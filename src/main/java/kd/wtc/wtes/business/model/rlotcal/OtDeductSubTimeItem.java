/*
 * Carries a pair of hour amounts, a satisfied-hours value and a deducted-hours value, built
 * through createSub and its Builder. Fields never set stay null.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.math.BigDecimal;

public class OtDeductSubTimeItem {


    private BigDecimal satisfyHours;

    private BigDecimal deductHours;

    public BigDecimal getSatisfyHours() {
        return satisfyHours;
    }

    public BigDecimal getDeductHours() {
        return deductHours;
    }

    public static Builder createSub(){
        return new Builder(new OtDeductSubTimeItem());
    }

    public static class Builder {
        private OtDeductSubTimeItem otDeductSubTimeItem;

        public Builder(OtDeductSubTimeItem otDeductSubTimeItem) {
            this.otDeductSubTimeItem = otDeductSubTimeItem;
        }

        /**
         * After build the builder holds null, so it cannot be reused.
         */
        public OtDeductSubTimeItem build() {
            OtDeductSubTimeItem temp = otDeductSubTimeItem;
            otDeductSubTimeItem = null;
            return temp;
        }

        /**
         * Stores the BigDecimal as given, without scaling or null checks.
         */
        public Builder setDeductHours(BigDecimal deductHours) {
            this.otDeductSubTimeItem.deductHours = deductHours;
            return this;
        }

        public Builder setSatisfyhours(BigDecimal satisfyHours) {
            this.otDeductSubTimeItem.satisfyHours = satisfyHours;
            return this;
        }
    }
}
