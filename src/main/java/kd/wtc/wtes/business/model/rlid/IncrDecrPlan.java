/*
 * Holds one automatic shift increase/decrease plan: an entity with an id and number, a
 * time-sequence version record, a shift-setting way and one time-sequenced increase/decrease rule.
 * Instances come from withTimeSeq, which wraps a fresh plan in a Builder whose setters write
 * straight into it until build hands it over. After building, the rule can still be swapped
 * through setIncrDecrRule, which ignores null and only logs when the new rule's bid differs from
 * the held one.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 自动增减班配置方案
 */
public class IncrDecrPlan extends Entity implements TimeSeqVersion, Serializable {

    private static final Log LOGGER = LogFactory.getLog(IncrDecrPlan.class);
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 8594578012230101615L;

    /**
     * Time-sequence version data returned through getTimeSeqInfo; set by the constructor and
     * replaceable by the Builder.
     */
    private TimeSeqInfoImpl timeSeqEntity;
    //设班方式
    private String setRuleWay;

    /**
     * Starts as null and stays so until the Builder or setIncrDecrRule supplies a rule.
     */
    private TimeSeqBo<IncrDecrRule> incrDecrRule;

    /**
     * A null argument is dropped, so a rule once set can never be cleared through this method.
     */
    public void setIncrDecrRule(TimeSeqBo<IncrDecrRule> incrDecrRule) {
        if (incrDecrRule == null) {
            return;
        }
        if (this.incrDecrRule != null) {
            // A different bid only produces a warning; the replacement below still happens either
            // way.
            if (incrDecrRule.getBid() != this.incrDecrRule.getBid()) {
                LOGGER.warn("incrDecrRule unmodify.");
            }
        }
        this.incrDecrRule = incrDecrRule;
    }

    protected IncrDecrPlan(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
        // Builder calls such as addIncrDecrRuleBo and setIncrDecrRule write this field directly,
        // skipping the null check and bid warning of the public setter.
        this.incrDecrRule = null;
    }

    public static Builder withTimeSeq(long id, String number, TimeSeqInfoImpl timeSeqEntity){
        return new IncrDecrPlan.Builder(new IncrDecrPlan(id, number, timeSeqEntity));
    }

    public TimeSeqBo<IncrDecrRule> getIncrDecrRule() {
        return incrDecrRule;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public static class Builder {
        private IncrDecrPlan incrDecrPlan;

        public Builder(IncrDecrPlan incrDecrPlan) {
            this.incrDecrPlan = incrDecrPlan;
        }

        public Builder setTimeSeqEntity(TimeSeqInfoImpl timeSeqEntity) {
            incrDecrPlan.timeSeqEntity = timeSeqEntity;
            return this;
        }

        public Builder addIncrDecrRuleBo(TimeSeqBo<IncrDecrRule> incrDecrRuleBo) {
            incrDecrPlan.incrDecrRule = incrDecrRuleBo;
            return this;
        }

        public Builder setIncrDecrRule(TimeSeqBo<IncrDecrRule> incrDecrRule) {
            incrDecrPlan.incrDecrRule = incrDecrRule;
            return this;
        }

        public Builder setSetRuleWay(String setRuleWay) {
            incrDecrPlan.setRuleWay = setRuleWay;
            return this;
        }

        /**
         * The builder gives up its reference, so any setter call after build throws
         * NullPointerException instead of altering the returned plan.
         */
        public IncrDecrPlan build() {
            IncrDecrPlan tmp = incrDecrPlan;
            incrDecrPlan = null;

            return tmp;
        }

    }
}
