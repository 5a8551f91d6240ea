/*
 * Runs the parent non-flexible punch-card calculation but replaces its dealBill. It returns
 * exactly two bill-sourced points, type 33 at the time interval's overtime start and type 34 at
 * its overtime end, and these points then take part in splitting.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * 和NonFlexAndNormalPunchCard一样。
 *
 * 唯一区别，以参数中时间区间的始末作为单据卡点参与后续切割
 */
public class ShiftSplitTrial extends NonFlexAndNormalPunchCard {

    @Override
    protected List<AbstractCardPoint> dealBill(TieContextStd context, RawPara rawPara) {

        // rawPara.timeInterval must be set through setTimeInterval before calculation; if the
        // interval is null, this line throws a NullPointerException.
        TimeInterval timeInterval = rawPara.timeInterval;
        Date startDateOfBill = timeInterval.getOtStartDate();
        Date endDateOfBill = timeInterval.getOtEndDate();

        AbstractCardPoint startPoint = new AbstractCardPoint(
                33, startDateOfBill,
                SourceCode.BILL);
        AbstractCardPoint endPoint = new AbstractCardPoint(
                34, endDateOfBill,
                SourceCode.BILL);
        List<AbstractCardPoint> cardPointList = new ArrayList<>(4);
        cardPointList.add(startPoint);
        cardPointList.add(endPoint);
        return cardPointList;
    }
}
