/*
 * Wraps one vacation calculation rule as VaCalculateRuleExt. Most getters forward the rule's ids
 * and strings unchanged. getVaBaseSetPackage picks the base settings version that is effective on
 * a given date from the rule's time sequence and wraps it.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.va.VaBaseSetPackageExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaCalculateRuleExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;

/**
 * 假勤规则分录扩展
 *
 */
public class VaCalculateRuleExtImpl implements VaCalculateRuleExt {

    private VaCalculateRule vaCalculateRule;

    public VaCalculateRuleExtImpl(VaCalculateRule vaCalculateRule) {
        this.vaCalculateRule = vaCalculateRule;
    }

    @Override
    public long getVaTypeId() {
        return vaCalculateRule.getVaTypeId();
    }

    @Override
    public String getCondition() {
        return vaCalculateRule.getCondition();
    }

    @Override
    public String getLimitJson() {
        return vaCalculateRule.getLimitJson();
    }

    @Override
    public long getOriginId() {
        return vaCalculateRule.getOriginId();
    }

    @Override
    public long getRoundRuleId() {
        return vaCalculateRule.getRoundRuleId();
    }

    @Override
    public long getRoundAttId() {
        return vaCalculateRule.getRoundAttId();
    }

    @Override
    public long getResultId() {
        return vaCalculateRule.getResultId();
    }

    @Override
    public long getDeductionRuleId() {
        return vaCalculateRule.getDeductionRuleId();
    }

    /**
     * Forwards the rule's quota flag from getQuota under the isQuota name.
     */
    @Override
    public boolean isQuota() {
        return vaCalculateRule.getQuota();
    }

    @Override
    public long getTimeByShiftItemId() {
        return vaCalculateRule.getTimeByShiftItemId();
    }

    @Override
    public long getTimeByDayItemId() {
        return vaCalculateRule.getTimeByDayItemId();
    }

    /**
     * Returns null when the rule has no base settings time sequence or when no version covers
     * chainDate. Otherwise it builds a new VaBaseSetPackageExtImpl on every call, so two calls
     * with the same date give different wrapper objects over the same version.
     */
    @Override
    public VaBaseSetPackageExt getVaBaseSetPackage(LocalDate chainDate) {
        TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo = vaCalculateRule.getVaBaseSetPackageTimeSeqBo();
        if(vaBaseSetPackageTimeSeqBo != null){
            VaBaseSetPackage vaBaseSet = vaBaseSetPackageTimeSeqBo.getVersionByDate(chainDate);
            if(vaBaseSet != null){
                return new VaBaseSetPackageExtImpl(vaBaseSet);
            }
        }
        return null;
    }
}
