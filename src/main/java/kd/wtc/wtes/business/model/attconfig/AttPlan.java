/*
 * Represents an attendance plan version holding its time-sequence info, the raw rule-setting mode
 * and the time-sequenced attendance rule. It is assembled through create() and Builder, and the
 * rule can later be replaced through setAttRule.
 */
package kd.wtc.wtes.business.model.attconfig;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 考勤方案
 */
public class AttPlan extends AbstractTimeSeqVersion {
    private static final Log LOGGER = LogFactory.getLog(AttPlan.class);

    private TimeSeqInfo timeSeqEntity;
    //计算考勤规则方式
    private String setRuleWay;
    /**
     * 考勤规则引擎  方式下，设置考勤规则
     */
    private TimeSeqBo<AttRule> attRule;

    private AttPlan() {
    }

    /**
     * A null argument is ignored and the current rule is kept. Otherwise the argument always
     * replaces the current rule; before that, a warning is logged if a rule was already set and
     * the two getBid() results compare unequal.
     */
    public void setAttRule(TimeSeqBo<AttRule> attRule) {
        if (attRule == null) {
            return;
        }
        if (this.attRule != null && attRule.getBid() != this.attRule.getBid()) {
            LOGGER.warn("AttRule unmodify.");
        }
        this.attRule = attRule;
    }


    public static Builder create() {
        return new Builder(new AttPlan());
    }

    public TimeSeqBo<AttRule> getAttRule() {
        return attRule;
    }


    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public static class Builder {
        private AttPlan attPlan;

        public Builder(AttPlan attPlan) {
            this.attPlan = attPlan;
        }

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqEntity) {
            attPlan.timeSeqEntity = timeSeqEntity;
            return this;
        }

        public Builder setAttRule(TimeSeqBo<AttRule> attRule) {
            attPlan.attRule = attRule;
            return this;
        }

        /**
         * Despite its spelling, this sets setRuleWay, the value returned by getSetRuleWay.
         */
        public Builder setSutRuleWay(String setRuleWay) {
            attPlan.setRuleWay = setRuleWay;
            return this;
        }


        /**
         * Returns the plan and clears the builder's reference, so later setter calls on the same
         * builder throw NullPointerException.
         */
        public AttPlan build() {
            AttPlan tmp = attPlan;
            attPlan = null;
            return tmp;
        }
    }
}
