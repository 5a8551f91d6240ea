/*
 * Carries one person's id and five dates as a serializable value. It offers only getters, so its
 * fields are filled through the nested Builder that with() returns. Each Builder method writes
 * straight into the wrapped instance and returns the builder for chaining. build() then hands that
 * instance out and detaches it, so each builder yields one object.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

public class EffectAttendPersonInfo implements Serializable {

    private static final long serialVersionUID = -8412707301143496728L;

    private Long id;

    private Date entryDate;

    private Date lastWorkDate;

    private Date hireStartDate;

    private Date hireEndDate;

    private Date qtFirstEffectDate;

    /**
     * Each call starts a fresh builder around a new, empty instance; any field that is never set
     * stays null.
     */
    public static Builder with() {
        return new Builder(new EffectAttendPersonInfo());
    }

    public Long getId() {
        return id;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public Date getHireStartDate() {
        return hireStartDate;
    }

    public Date getHireEndDate() {
        return hireEndDate;
    }

    public Date getQtFirstEffectDate() {
        return qtFirstEffectDate;
    }

    public static class Builder {

        private EffectAttendPersonInfo effectAttendPersonInfo;

        protected Builder(EffectAttendPersonInfo effectAttendPersonInfo) {
            this.effectAttendPersonInfo = effectAttendPersonInfo;
        }

        public Builder id(Long id) {
            effectAttendPersonInfo.id = id;
            return this;
        }

        public Builder entryDate(Date entryDate) {
            effectAttendPersonInfo.entryDate = entryDate;
            return this;
        }

        public Builder lastWorkDate(Date lastWorkDate) {
            effectAttendPersonInfo.lastWorkDate = lastWorkDate;
            return this;
        }

        public Builder hireStartDate(Date hireStartDate) {
            effectAttendPersonInfo.hireStartDate = hireStartDate;
            return this;
        }

        public Builder qtFirstEffectDate(Date qtFirstEffectDate) {
            effectAttendPersonInfo.qtFirstEffectDate = qtFirstEffectDate;
            return this;
        }

        public Builder hireEndDate(Date hireEndDate) {
            effectAttendPersonInfo.hireEndDate = hireEndDate;
            return this;
        }

        /**
         * Clears the builder's reference before returning, so a second build returns null and any
         * setter called afterwards throws NullPointerException.
         */
        public EffectAttendPersonInfo build() {
            EffectAttendPersonInfo tmp = effectAttendPersonInfo;
            effectAttendPersonInfo = null;
            return tmp;
        }

        /**
         * Gives the instance still being built, with whatever fields were set so far; it returns
         * null once build has run.
         */
        public EffectAttendPersonInfo getEffectAttendPersonInfo() {
            return effectAttendPersonInfo;
        }
    }

}
