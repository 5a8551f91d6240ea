/*
 * Applies the no-punch rule, where supposed shift start and end become the time points fed to
 * dealNormal, on top of OffShift so rest-day bills and off-day attendance follow that parent.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;

/**
 * 不打卡模式（休息班）
 */
public class PunchCardFreeAndOffShift extends OffShift {

    @Override
    public void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara) {
        ShiftSpec shiftSpec = rawPara.roster.getShiftSpec();
        // When the shift spec allows off-day attendance, OffShift builds points from valid cards.
        // In that case this method returns with cardPointList and the wrapper unchanged.
        if (shiftSpec.getOffNonPlan()) {
            // 算法已在父类 OffShift.getNonTimePoint 代码块中处理
            return;
        }
        Date cardPointSupposedStart = pairTimeSplitWrapper.getCardPointSupposedStart();
        Date cardPointSupposedEnd = pairTimeSplitWrapper.getCardPointSupposedEnd();
        // 在班次开始和结束时间作为卡点
        pairTimeSplitWrapper.setTimePointStart(cardPointSupposedStart);
        pairTimeSplitWrapper.setTimePointEnd(cardPointSupposedEnd);
        cardPointList.addAll(dealNormal(pairTimeSplitWrapper,rawPara));
    }
}
