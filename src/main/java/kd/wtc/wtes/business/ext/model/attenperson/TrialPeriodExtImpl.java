/*
 * Extension view of one trial-period version. It passes the wrapped model's time sequence info to
 * AbstractTimeSeqVersionExt and returns the entry and regular dates unchanged.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.TrialPeriodExt;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 试用期--扩展类实现类
 *
 */
public class TrialPeriodExtImpl extends AbstractTimeSeqVersionExt implements TrialPeriodExt {

    private TrialPeriod trialPeriod;

    public TrialPeriodExtImpl(TrialPeriod trialPeriod) {
        super(trialPeriod.getTimeSeqInfo());
        this.trialPeriod = trialPeriod;
    }

    /**
     * 获取属性：入职日期
     *
     * @return 入职日期
     */
    @Override
    public Date getEntryDate() {
        return trialPeriod.getEntryDate();
    }

    /**
     * 获取属性：转正日期
     *
     * @return 转正日期
     */
    @Override
    public Date getRegularDate() {
        // The two dates are read separately, with no check that the regular date follows the entry
        // date.
        return trialPeriod.getRegularDate();
    }
}
