/*
 * Describes a versioned abnormality plan: an entity with an id and number that carries its
 * time-sequence info, the time-sequence-available rule it uses, and a flag for whether that rule
 * is direct. All three fields are final and set only in the constructor, so they cannot be
 * reassigned afterwards. getTimeSeqInfo fulfils the TimeSeqVersion contract.
 */
package kd.wtc.wtes.business.model.rlad;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class AdPlanPackage extends Entity implements TimeSeqVersion {

    private static final long serialVersionUID = 1988546190641740414L;
    private final TimeSeqInfo timeSeqEntity;
    private final TimeSeqAvailableBo<AdRulePackage> rule;
    private final boolean isDirectRule;

    /**
     * The id and number are passed to Entity; the remaining arguments are stored as given.
     */
    public AdPlanPackage(Long id, String number, TimeSeqInfo timeSeqEntity, TimeSeqAvailableBo<AdRulePackage> rule, boolean isDirectRule) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
        this.rule = rule;
        this.isDirectRule = isDirectRule;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public TimeSeqAvailableBo<AdRulePackage> getRule() {
        return rule;
    }

    public boolean isDirectRule() {
        return isDirectRule;
    }
}
