/*
 * Holds the step identity shared by period summary services, so each subclass only supplies its
 * own summing logic. The identity is null until set.
 */
package kd.wtc.wtes.business.attperiod;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * 抽象类，
 * 剥离 {@link TieStepIdentity}
 *
 *
 **/
public abstract class AbstractAttPeriodSummary implements AttPeriodSummaryService{
    /**
     * 构件的执行顺序和身份信息
     */
    private TieStepIdentity tieStepIdentity;

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return tieStepIdentity;
    }

    @Override
    public void setTieStepIdentity(TieStepIdentity tieStepIdentity) {
        this.tieStepIdentity = tieStepIdentity;
    }
}
