/*
 * Carries two lists of record adjustments, one for daily records and one for period records, built
 * once through with() and the nested Builder. The builder stores the lists it is given without
 * copying them, and either list stays null if never set.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.util.List;

public class AttRecordTrim {

    private List<AttRecordAdjust> attDayRecordAdjustList;
    private List<AttRecordAdjust> attPeriodRecordAdjustList;

    protected AttRecordTrim(){}

    public static Builder with() {
        return new Builder(new AttRecordTrim());
    }

    public static class Builder {
        protected AttRecordTrim attRecordTrim;

        protected Builder(AttRecordTrim attRecordTrim) {
            this.attRecordTrim = attRecordTrim;
        }

        public Builder attPeriodRecordAdjustList(List<AttRecordAdjust> attPeriodRecordAdjustList) {
            this.attRecordTrim.attPeriodRecordAdjustList = attPeriodRecordAdjustList;
            return this;
        }

        public Builder attDayRecordAdjustList(List<AttRecordAdjust> attDayRecordAdjustList) {
            this.attRecordTrim.attDayRecordAdjustList = attDayRecordAdjustList;
            return this;
        }

        /**
         * After this call the builder holds null, so reusing it throws NullPointerException.
         */
        public AttRecordTrim build() {
            AttRecordTrim tmp = this.attRecordTrim;
            this.attRecordTrim = null;
            return tmp;
        }
    }

    public List<AttRecordAdjust> getAttDayRecordAdjustList() {
        return attDayRecordAdjustList;
    }

    public List<AttRecordAdjust> getAttPeriodRecordAdjustList() {
        return attPeriodRecordAdjustList;
    }
}
