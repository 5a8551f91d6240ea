/*
 * Uses valid cards only as a yes-or-no test per split wrapper. If the wrapper has a valid card for
 * the shift, its supposed start and end become the time points passed to dealNormal. Otherwise
 * dealAbsent builds the points, and punch times themselves never set them.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.List;

import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;

/**
 * 只计算固定版模式, 考虑有效卡：无有效卡则缺勤；有有效卡则以班次时间作为上下班卡
 */
public class PunchCardOnce extends NonFlexAndNormalPunchCard {

    @Override
    public void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara) {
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
