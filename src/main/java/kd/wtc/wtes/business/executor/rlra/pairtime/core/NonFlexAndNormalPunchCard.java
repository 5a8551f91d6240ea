/*
 * Builds the split points for a non-flexible shift with ordinary on-duty and off-duty punches, as
 * a subclass of AbstractSplitTimeBucket. addCardPointCustom chooses the inherited dealNormal or
 * dealAbsent by which punch times the wrapper holds. getCardPointList gives two supposed shift
 * times plus both effective punches, and getCardPointListOfAbsent gives the two supposed times
 * plus only the punches that exist. Shift sessions add further points, each marked SHIFT_CARD and
 * chosen by the session's work type. Nothing is done after calculation, and bills without a time
 * range are rejected with an exception.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * description: 非弹性的常见打卡模式计算时间段
 **/
public class NonFlexAndNormalPunchCard extends AbstractSplitTimeBucket {

    @Override
    public void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara) {
        // The normal path runs only when both punch times are present; a missing start, a missing
        // end, or both missing all go to dealAbsent.
        Date timePointStart = pairTimeSplitWrapper.getTimePointStart();
        Date timePointEnd = pairTimeSplitWrapper.getTimePointEnd();
        // 上下班都没有打卡
        if (timePointStart == null && timePointEnd == null) {
            cardPointList.addAll(dealAbsent(pairTimeSplitWrapper,rawPara));
        } else if (timePointStart != null && timePointEnd != null) {
            // 上下班正常打卡,且上下班都不为为空
            cardPointList.addAll(dealNormal(pairTimeSplitWrapper,rawPara));
        } else {
            // 补卡或漏卡,上下班只有一个打卡点
            cardPointList.addAll(dealAbsent(pairTimeSplitWrapper,rawPara));
        }
    }


    /**
     * 处理非弹性的上下班都有卡的场景
     */
    @Override
    public List<AbstractCardPoint> getCardPointList(PairTimeSplitWrapper pairTimeSplitWrapper, RawPara rawPara) {
        // 存储切割时间点
        List<AbstractCardPoint> cardPointList = new ArrayList<>();
        // 默认上下班时间
        addCardPointSupposed(cardPointList, pairTimeSplitWrapper);
        // 有效打卡时间点
        addEffectiveCardPoint(pairTimeSplitWrapper, cardPointList);
        // The list holds four points in insertion order: supposed start, supposed end, effective
        // start, effective end.
        return cardPointList;
    }

    /**
     * Left empty, so the time buckets passed in are not changed for this pattern.
     */
    @Override
    protected void afterCalculate(List<TimeBucket> timeBuckets, RawPara para) {

    }

    /**
     * shift 排班&非上下班时间处理
     */
    @Override
    protected void addShiftAndNonDutyCardPoint(List<AbstractCardPoint> cardPointList, RawPara rawPara) {
        // Each session's absolute start and end are resolved against the calculation date as a
        // local date. Sessions whose work type matches none of the four branches add no points.
        List<ShiftSession> shiftSessionList = rawPara.roster.getShiftSpec().getShiftSessions();
        shiftSessionList.forEach(session -> {
            LocalDateTime absoluteShiftStartDate = session.getAbsoluteShiftStartDate(WTCDateUtils.toLocalDate(rawPara.caculDate));
            LocalDateTime absoluteShiftEndDate = session.getAbsoluteShiftEndDate(WTCDateUtils.toLocalDate(rawPara.caculDate));
            // Core time, break and overtime each add a start point then an end point; a work
            // session adds only its start.
            if (OutWorkType.CORE_TIME == session.getOutWorkType()){
                addCoreTimeCardPoint(cardPointList, absoluteShiftStartDate, absoluteShiftEndDate);
            } else if (OutWorkType.BREAK == session.getOutWorkType()) {
                addRestCardPoints(cardPointList, absoluteShiftStartDate, absoluteShiftEndDate);
            } else if (OutWorkType.OT == session.getOutWorkType()) {
                addOverTimeCardPoint(cardPointList, absoluteShiftStartDate, absoluteShiftEndDate);
            } else if (OutWorkType.WORK == session.getOutWorkType()) {
                addWorkTimeCardPoint(cardPointList, absoluteShiftStartDate, absoluteShiftEndDate);
            }
        });
    }

    /**
     * 设置上班开始节点
     */
    private void addWorkTimeCardPoint(List<AbstractCardPoint> cardPointList, LocalDateTime absoluteShiftStartDate, LocalDateTime absoluteShiftEndDate) {
        // Only the session start becomes a point, so a work session contributes one point, while
        // each of the other three types contributes two.
        cardPointList.add(new AbstractCardPoint(49,
                WTCDateUtils.toDate(absoluteShiftStartDate), SourceCode.SHIFT_CARD));
    }

    /**
     * 设置加班开始结束节点
     */
    private void addOverTimeCardPoint(List<AbstractCardPoint> cardPointList, LocalDateTime absoluteShiftStartDate, LocalDateTime absoluteShiftEndDate) {
        cardPointList.add(new AbstractCardPoint(43,
                WTCDateUtils.toDate(absoluteShiftStartDate), SourceCode.SHIFT_CARD));
        cardPointList.add(new AbstractCardPoint(44,
                WTCDateUtils.toDate(absoluteShiftEndDate), SourceCode.SHIFT_CARD));
    }

    /**
     * 设置休息开始结束时间点
     */
    private void addRestCardPoints(List<AbstractCardPoint> cardPointList, LocalDateTime absoluteShiftStartDate, LocalDateTime absoluteShiftEndDate) {
        cardPointList.add(new AbstractCardPoint(14,
                WTCDateUtils.toDate(absoluteShiftStartDate), SourceCode.SHIFT_CARD));
        cardPointList.add(new AbstractCardPoint(15,
                WTCDateUtils.toDate(absoluteShiftEndDate), SourceCode.SHIFT_CARD));
    }

    /**
     * 设置核心时间开始结束时间点
     */
    private void addCoreTimeCardPoint(List<AbstractCardPoint> cardPointList, LocalDateTime absoluteShiftStartDate, LocalDateTime absoluteShiftEndDate) {
        cardPointList.add(new AbstractCardPoint(17,
                WTCDateUtils.toDate(absoluteShiftStartDate), SourceCode.SHIFT_CARD));
        cardPointList.add(new AbstractCardPoint(18,
                WTCDateUtils.toDate(absoluteShiftEndDate), SourceCode.SHIFT_CARD));
    }

    /**
     * 添加有效打卡点
     */
    private void addEffectiveCardPoint(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList) {
        // 添加有效打卡点信息
        Date timePointStart = pairTimeSplitWrapper.getTimePointStart();
        // Neither time is null-checked here, unlike in addEffectiveCardPointAbsent, so both
        // punches must be present. The side flag, 1 for on-duty and 2 for off-duty, goes both to
        // getPointType and to the card point.
        Date timePointEnd = pairTimeSplitWrapper.getTimePointEnd();
        // 上班有效打卡时间点
        cardPointList.add(new AbstractCardPoint(getPointType(timePointStart, pairTimeSplitWrapper, 1),timePointStart,
                SourceCode.EFFECT_CARD,1));
        // 下班有效打卡时间点
        cardPointList.add(new AbstractCardPoint(getPointType(timePointEnd,pairTimeSplitWrapper,2), timePointEnd,
                SourceCode.EFFECT_CARD,2));
    }

    /**
     * 添加计算需要的上下班时间
     * @param cardPointList 记录打卡点
     */
    private void addCardPointSupposed(List<AbstractCardPoint> cardPointList, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // Each supposed point takes its type from its supposed time and the punch on the same side
        // (start with start, end with end). The point itself carries the supposed time, not the
        // punch.
        Date cardPointSupposedStart = pairTimeSplitWrapper.getCardPointSupposedStart();
        Date cardPointSupposedEnd = pairTimeSplitWrapper.getCardPointSupposedEnd();
        Date timePointStart = pairTimeSplitWrapper.getTimePointStart();
        Date timePointEnd = pairTimeSplitWrapper.getTimePointEnd();
        // 上班时间类型
        cardPointList.add(new AbstractCardPoint(getSupposedPointType(cardPointSupposedStart,timePointStart,1)
                , cardPointSupposedStart,SourceCode.CARD_SUPPOSED_IN));
        // 下班时间类型
        cardPointList.add(new AbstractCardPoint(getSupposedPointType(cardPointSupposedEnd,timePointEnd,2)
                ,cardPointSupposedEnd,SourceCode.CARD_SUPPOSED_OUT));
    }

    /**
     * @return 缺卡场景的切割时间点
     */
    @Override
    protected List<AbstractCardPoint> getCardPointListOfAbsent(PairTimeSplitWrapper pairTimeSplitWrapper, RawPara rawPara) {
        // Gives two supposed points plus one point per present punch. For example, with only the
        // start punch the list has three points, and with neither punch it has just the two
        // supposed ones.
        List<AbstractCardPoint> cardPointList = new ArrayList<>();
        addCardPointSupposedAbsent(cardPointList,pairTimeSplitWrapper);
        addEffectiveCardPointAbsent(pairTimeSplitWrapper, cardPointList);
        return cardPointList;
    }

    /**
     * 添加班次上下班时间
     */
    private void addCardPointSupposedAbsent(List<AbstractCardPoint> cardPointList, PairTimeSplitWrapper pairTimeSplitWrapper) {
        Date cardPointSupposedStart = pairTimeSplitWrapper.getCardPointSupposedStart();
        Date cardPointSupposedEnd = pairTimeSplitWrapper.getCardPointSupposedEnd();
        Date timePointStart = pairTimeSplitWrapper.getTimePointStart();
        Date timePointEnd = pairTimeSplitWrapper.getTimePointEnd();
        // Unlike the normal path, each side's type is derived from both punch times, so which
        // punch is missing decides it; the dates are still the supposed shift times.
        cardPointList.add(new AbstractCardPoint(getSupposedPointTypeOfAbsent(timePointStart,timePointEnd,1),
                cardPointSupposedStart,SourceCode.CARD_SUPPOSED_IN));
        cardPointList.add(new AbstractCardPoint(getSupposedPointTypeOfAbsent(timePointStart,timePointEnd,2)
                ,cardPointSupposedEnd,SourceCode.CARD_SUPPOSED_OUT));
    }

    /**
     * 记录有效上下班打卡时间
     */
    private void addEffectiveCardPointAbsent(PairTimeSplitWrapper pairTimeSplitWrapper,
                                                   List<AbstractCardPoint> cardPointList) {
        // The supposed times are the reference each present punch is compared against when its
        // type is chosen.
        Date cardPointSupposedStart = pairTimeSplitWrapper.getCardPointSupposedStart();
        Date cardPointSupposedEnd = pairTimeSplitWrapper.getCardPointSupposedEnd();
        Date timePointStart = pairTimeSplitWrapper.getTimePointStart();
        Date timePointEnd = pairTimeSplitWrapper.getTimePointEnd();
        // 上班时间
        if (timePointStart != null) {
            // A missing punch is skipped, so no effective point is added for that side.
            int pointTypeOfAbsent = getPointTypeOfAbsent(timePointStart, cardPointSupposedStart, 1);
            // 37: 假定上班打卡
            if (37 == pointTypeOfAbsent) {
                // An assumed punch gets CARD_AND_SHIFT as its source rather than EFFECT_CARD, so
                // its source differs from that of a real punch.
                cardPointList.add(new AbstractCardPoint(pointTypeOfAbsent, timePointStart,
                        SourceCode.CARD_AND_SHIFT));
            } else {
                cardPointList.add(new AbstractCardPoint(pointTypeOfAbsent, timePointStart,
                        SourceCode.EFFECT_CARD));
            }
        }

        // The same rule applies on the off-duty side, with 38 as the assumed type.
        if (timePointEnd != null) {
            int pointTypeOfAbsent = getPointTypeOfAbsent(timePointEnd, cardPointSupposedEnd, 2);
            // 38: 假定下班打卡
            if (38 == pointTypeOfAbsent) {
                cardPointList.add(new AbstractCardPoint(pointTypeOfAbsent, timePointEnd,
                        SourceCode.CARD_AND_SHIFT));
            } else {
                cardPointList.add(new AbstractCardPoint(pointTypeOfAbsent, timePointEnd,
                        SourceCode.EFFECT_CARD));
            }
        }
    }

    @Override
    public void dealNonTimeBill(List<AbstractCardPoint> cardPointList, AttBillTimeBucket bill) {
        // This always throws, naming the bill's type and number, so a bill without a time range is
        // rejected here and in subclasses that do not override this, such as FlexAndCoreTime.
        throw new WtesBizException(ValiteKDStringUtil.notSupportNonTimeBill(RawTimeUtils.
                getBillTypeName(bill.getBillTypeBig()), bill.getNumber()));
    }
}
