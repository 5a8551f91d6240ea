/*
 * Wraps a time-sequence info as an entity, taking its id and number from that info. It also
 * carries a VaRulePackage time-sequence entry and a rule-way string, both set through setters that
 * return this so calls can be chained. getTimeSeqInfo and getTimeSeqEntity return the same stored
 * object.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaAttPackage extends Entity implements TimeSeqVersion {

    private static final long serialVersionUID = -6345913364258319916L;

    private final TimeSeqInfoImpl timeSeqEntity;

    private TimeSeqBo<VaRulePackage> vaRule;

    private String ruleWay;

    /**
     * timeSeqEntity must not be null, because getId is called on it inside the super call before
     * anything is stored.
     */
    public VaAttPackage(TimeSeqInfoImpl timeSeqEntity) {
        super(timeSeqEntity.getId(), timeSeqEntity.getNumber());
        this.timeSeqEntity = timeSeqEntity;
    }

    public TimeSeqInfoImpl getTimeSeqEntity() {
        return timeSeqEntity;
    }

    public TimeSeqBo<VaRulePackage> getVaRule() {
        return vaRule;
    }

    public VaAttPackage setVaRule(TimeSeqBo<VaRulePackage> vaRule) {
        this.vaRule = vaRule;
        return this;
    }

    public String getRuleWay() {
        return ruleWay;
    }

    public VaAttPackage setRuleWay(String ruleWay) {
        this.ruleWay = ruleWay;
        return this;
    }

    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return timeSeqEntity;
    }
}
