/*
 * Entity, keyed by id and number, carrying the time-sequence info it exposes through
 * TimeSeqVersion. It also carries an exception attendance item id, the exception rule packages by
 * time sequence, an exception process id, and a rule-engine flag. Only id, number and
 * time-sequence info are given at construction. The other fields are filled through setters and
 * stay null, or false for the flag, until then.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;

public class ExAttPackage extends Entity implements TimeSeqVersion{
    private static final long serialVersionUID = 8242737272882992572L;

    /**
     * Stored as passed and returned by getTimeSeqInfo; a null value is kept as null.
     */
    private TimeSeqInfo timeSeqEntity;
    // 异常id
    private Long attItem;
    // 异常规则
    private TimeSeqAvailableBo<ExRulePackage> exRule;
    // 异常算法id
    private Long exProcess;
    // 是否是规则引擎
    private boolean isRuleEngine = false;

    public ExAttPackage(Long id, String number, TimeSeqInfo timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public TimeSeqAvailableBo<ExRulePackage> getExRule() {
        return exRule;
    }

    public Long getAttItem() {
        return attItem;
    }

    public void setAttItem(Long attItem) {
        this.attItem = attItem;
    }

    public Long getExProcess() {
        return exProcess;
    }

    public void setExProcess(Long exProcess) {
        this.exProcess = exProcess;
    }

    public void setExRule(TimeSeqAvailableBo<ExRulePackage> exRule) {
        this.exRule = exRule;
    }

    public boolean isRuleEngine() {
        return isRuleEngine;
    }

    public void setRuleEngine(boolean ruleEngine) {
        isRuleEngine = ruleEngine;
    }
}
