/*
 * Represents one attendance rule version: its AttRuleCal entries, a time-sequenced AttendConfig,
 * and values read during calculation such as the containOverTime and multiAllow flags. Every field
 * is set once through create() and Builder and afterwards only read, since the class exposes no
 * setters.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 考勤规则
 */
public class AttRule extends AbstractTimeSeqVersion {

    private TimeSeqInfo timeSeqEntity;
    /**
     * 出入规则配置
     */
    private List<AttRuleCal> attRuleCal;

    /**
     * 考勤配置逻辑  赋值
     */
    private TimeSeqBo<AttendConfig> attendConfigTimeSeqBo;

    /**
     * 考勤计算
     */
    private boolean containOverTime;

    /**
     * This is a boxed Long, so it stays null when the builder never sets it, unlike the two
     * boolean flags, which default to false.
     */
    private Long shouldAttendDay;

    private Long shouldAttendHour;

    private boolean multiAllow;

    private AttRule() {

    }


    public static Builder create() {
        return new Builder(new AttRule());
    }

    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public List<AttRuleCal> getAttRuleCal() {
        return attRuleCal;
    }

    public TimeSeqBo<AttendConfig> getAttendConfigTimeSeqBo() {
        return attendConfigTimeSeqBo;
    }


    public boolean isContainOverTime() {
        return containOverTime;
    }

    public Long getShouldAttendDay() {
        return shouldAttendDay;
    }

    public Long getShouldAttendHour() {
        return shouldAttendHour;
    }

    public boolean isMultiAllow() {
        return multiAllow;
    }


    public static class Builder {
        private AttRule attRule;

        public Builder(AttRule attRule) {
            this.attRule = attRule;
        }


        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqEntity) {
            attRule.timeSeqEntity = timeSeqEntity;
            return this;
        }

        /**
         * Despite its name, this stores the list of AttRuleCal entries returned by getAttRuleCal,
         * not AttendConfig objects.
         */
        public Builder setAttendConfigs(List<AttRuleCal> attRuleCal) {
            attRule.attRuleCal = attRuleCal;
            return this;
        }

        public Builder setAttendConfigTimeSeqBo(TimeSeqBo<AttendConfig> attendConfigTimeSeqBo) {
            attRule.attendConfigTimeSeqBo = attendConfigTimeSeqBo;
            return this;
        }

        public Builder setContainOverTime(boolean containOverTime) {
            attRule.containOverTime = containOverTime;
            return this;
        }

        public Builder setShouldAttendDay(Long shouldAttendDay) {
            attRule.shouldAttendDay = shouldAttendDay;
            return this;
        }

        public Builder setShouldAttendHour(Long shouldAttendHour) {
            attRule.shouldAttendHour = shouldAttendHour;
            return this;
        }

        public Builder setMultiAllow(boolean multiAllow) {
            attRule.multiAllow = multiAllow;
            return this;
        }

        /**
         * Writes the id field inherited from AbstractTimeSeqVersion; it is the only inherited
         * field this builder sets.
         */
        public Builder setId(Long id) {
            attRule.id = id;
            return this;
        }


        /**
         * Hands over the built rule and drops the builder's reference, so each builder produces
         * one rule and later setter calls throw NullPointerException.
         */
        public AttRule build() {
            AttRule temp = attRule;
            attRule = null;
            return temp;
        }

    }
}
