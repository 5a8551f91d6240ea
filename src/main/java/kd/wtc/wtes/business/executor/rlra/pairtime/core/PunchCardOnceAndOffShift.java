/*
 * Applies the same rule as the fixed-shift mode, where having a valid card decides between
 * shift-time points and absence points, while inheriting OffShift's rest-day bill handling and
 * post-calculation states.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.List;

import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;

/**
 * 只计算固定版模式（休息班）
 */
public class PunchCardOnceAndOffShift extends OffShift {
    @Override
    public void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara) {
        ShiftSpec shiftSpec = rawPara.roster.getShiftSpec();
        // With off-day attendance allowed, the valid-card points from OffShift stand alone, and
        // the valid-card test below is not run.
        if (shiftSpec.getOffNonPlan()) {
            // 算法已在 OffShift.getNonTimePoint 代码块中处理
            return;
        }
        boolean hasEffectCardOfShift = pairTimeSplitWrapper.isHasEffectCardOfShift();
        if (hasEffectCardOfShift) {
            // 在班次开始和结束时间作为卡点
            pairTimeSplitWrapper.setTimePointStart(pairTimeSplitWrapper.getCardPointSupposedStart());
            pairTimeSplitWrapper.setTimePointEnd(pairTimeSplitWrapper.getCardPointSupposedEnd());
            cardPointList.addAll(dealNormal(pairTimeSplitWrapper,rawPara));
        }else  {
            // 无有效卡，按缺勤处理
            cardPointList.addAll(dealAbsent(pairTimeSplitWrapper, rawPara));
        }
    }
}
