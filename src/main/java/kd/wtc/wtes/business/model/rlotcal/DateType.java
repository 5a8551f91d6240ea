/*
 * Holds one version of a holiday date type: its inherited id and number, a name, a date-type
 * attribute and a roster type. The constructor is private, so create is the only way in: it
 * returns a Builder around an empty instance whose setters fill the fields until build hands the
 * object over.
 */
package kd.wtc.wtes.business.model.rlotcal;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

/**
 * 节假日类型历史
 */
public class DateType extends AbstractTimeSeqVersion {

    /** 名称 */
    private String name;

    private String dateTypeAtt;

    private String rosterType;

    private DateType() {

    }
    public static Builder create() {
        return new Builder(new DateType());
    }

    public String getDateTypeAtt() {
        return dateTypeAtt;
    }

    public String getName() {
        return name;
    }

    public String getRosterType() {
        return rosterType;
    }

    public static class Builder {
        private DateType dateType;

        public Builder(DateType dateType) {
            this.dateType = dateType;
        }

        /**
         * The builder drops its reference, so later setter calls throw NullPointerException.
         */
        public DateType build() {
            DateType temp = dateType;
            dateType = null;
            return temp;
        }

        /**
         * Fills dateTypeAtt, the value read back by getDateTypeAtt.
         */
        public Builder setDateType(String dateTypeAtt) {
            dateType.dateTypeAtt = dateTypeAtt;
            return this;
        }
        public Builder setRosterType(String rosterType) {
            dateType.rosterType = rosterType;
            return this;
        }
        /**
         * id and number are fields inherited from AbstractTimeSeqVersion and are written directly
         * here.
         */
        public Builder setId(Long id) {
            dateType.id = id;
            return this;
        }
        public Builder setNumber(String number) {
            dateType.number = number;
            return this;
        }
        public Builder setName(String name) {
            dateType.name = name;
            return this;
        }
    }
}
