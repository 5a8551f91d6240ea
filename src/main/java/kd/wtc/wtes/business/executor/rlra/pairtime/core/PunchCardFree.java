/*
 * Builds card points for the no-punch mode from shift times alone. Each split wrapper's supposed
 * start and end become its time points, and the inherited dealNormal turns them into card points,
 * so punch times never set these points.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.Date;
import java.util.List;

import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;

/**
 * 不打卡模式, 直接以班次时间作为上下班卡
 */
public class PunchCardFree extends NonFlexAndNormalPunchCard {


    @Override
    public void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara) {
        Date cardPointSupposedStart = pairTimeSplitWrapper.getCardPointSupposedStart();
        Date cardPointSupposedEnd = pairTimeSplitWrapper.getCardPointSupposedEnd();
        // 在班次开始和结束时间作为卡点
        pairTimeSplitWrapper.setTimePointStart(cardPointSupposedStart);
        pairTimeSplitWrapper.setTimePointEnd(cardPointSupposedEnd);
        cardPointList.addAll(dealNormal(pairTimeSplitWrapper,rawPara));
    }
}
