/*
 * Computes raw time buckets for a rest-day shift by adjusting the non-flexible punch-card
 * calculation it inherits. When the shift spec's getOffNonPlan flag is set, card points come only
 * from the day's valid cards instead of shift duty times. In that case, once calculation ends,
 * every bucket is stamped with day-level vacation and business-trip states. Bills become
 * zero-length points placed at NON_TIME_POINT. dealNonTimePoint later pulls those points out of
 * the point list and turns them into non-plan buckets. Each such bucket's length comes from the
 * bill's half-day, full-day or own-duration setting.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.business.model.rlra.TimeSeqCounter;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * <p> OffShift 休息班计算模式
 */
public class OffShift extends NonFlexAndNormalPunchCard {

    /**
     * Seconds per hour, used to turn the shift spec's all-day hours into seconds; 8 hours gives
     * 28800.
     */
    private static final BigDecimal HOUR_SECONDS = BigDecimal.valueOf(3600L);

    /**
     * 休息班组装卡点，根据不同维度组装不同的卡点
     *
     * @param rawPara             用于在计算过程中传递的原始参数
     * @param pairTimeSplitWrapperList 信息集
     * @param cardPointList            卡点集
     */
    @Override
    protected void addShiftAndDutyCardPoint(RawPara rawPara, List<PairTimeSplitWrapper> pairTimeSplitWrapperList, List<AbstractCardPoint> cardPointList) {
        ShiftSpec shiftSpec = rawPara.roster.getShiftSpec();
        // 休息班支持休息日出勤
        if (shiftSpec.getOffNonPlan()) {
            List<LogicCard> logicCardDataList = rawPara.logicCardDataList;
            // 组装休息日卡点信息
            cardPointList.addAll(getNonTimePoint(logicCardDataList));
        } else {
            super.addShiftAndDutyCardPoint(rawPara, pairTimeSplitWrapperList, cardPointList);
        }
    }

    /**
     * 按有效卡组装休息日卡点：
     * 有效卡2条，按时间排序后分别标记为 29、30
     * 有效卡1条，标记为 48
     * 其它情况不组装卡点
     *
     * @param logicCardDataList 有效卡集合
     */
    private List<AbstractCardPoint> getNonTimePoint(List<LogicCard> logicCardDataList) {
        // No cards, or three or more, return an empty list, so such a day gets no card points from
        // this method.
        List<AbstractCardPoint> cardPointList = new ArrayList<>(4);
        if (!logicCardDataList.isEmpty()) {
            if (logicCardDataList.size() == 1) {
                cardPointList.add(new AbstractCardPoint(48, WTCDateUtils.toDate(logicCardDataList.get(0).getEffectiveCardPoint()), SourceCode.EFFECT_CARD));
            } else if (logicCardDataList.size() == 2) {
                // The sort runs in place on the list passed in, which is
                // rawPara.logicCardDataList, so later readers of that list see it ordered by
                // effective time.
                logicCardDataList.sort(Comparator.comparing(LogicCard::getEffectiveCardPoint));
                cardPointList.add(new AbstractCardPoint(29, WTCDateUtils.toDate(logicCardDataList.get(0).getEffectiveCardPoint()), SourceCode.EFFECT_CARD));
                cardPointList.add(new AbstractCardPoint(30, WTCDateUtils.toDate(logicCardDataList.get(1).getEffectiveCardPoint()), SourceCode.EFFECT_CARD));
            }
        }
        return cardPointList;
    }

    /**
     * 休息日的假勤单据应该统一组装成无时长的卡点
     * 假勤单据转换成无时长的默认卡点
     *
     * @param cardPointList
     * @param bill
     */
    @Override
    public void dealNonTimeBill(List<AbstractCardPoint> cardPointList, AttBillTimeBucket bill) {
        AbstractCardPoint nonTimePoint;
        // The bill's broad type picks point type 45, 46 or 47, which getAttendanceBillTag later
        // maps to overtime, vacation or business status; any type other than OT or VA gets 47.
        if ("OT".equals(bill.getBillTypeBig())) {
            nonTimePoint = (new AbstractCardPoint(45, NON_TIME_POINT, SourceCode.NONE));
        } else if ("VA".equals(bill.getBillTypeBig())) {
            nonTimePoint = (new AbstractCardPoint(46, NON_TIME_POINT, SourceCode.NONE));
        } else {
            nonTimePoint = (new AbstractCardPoint(47, NON_TIME_POINT, SourceCode.NONE));
        }
        nonTimePoint.setBillTime(bill.getDuration());
        nonTimePoint.setBillNonPlan(bill.getBillNonPlan());
        // Overtime points take the entry id as their bill id, while other types take the bill's
        // own id; the entry id is set from getId in every case.
        if ("OT".equals(bill.getBillTypeBig())) {
            nonTimePoint.setBillId(bill.getId());
        } else {
            nonTimePoint.setBillId(bill.getBillId());
        }
        nonTimePoint.setBillType(bill.getBillType());
        nonTimePoint.setBillEntryId(bill.getId());
        cardPointList.add(nonTimePoint);
    }

    /**
     * 为无时长卡点生成时间段，并从卡点集合中移除这些卡点
     *
     * @param allTimePoint 卡点集合
     * @param context      上下文
     * @param rawPara      用于在计算过程中传递的原始参数
     * @return List<TimeBucket>
     */
    @Override
    protected List<TimeBucket> dealNonTimePoint(List<AbstractCardPoint> allTimePoint, TieContextStd context, RawPara rawPara) {
        List<TimeBucket> timeBucketList = new ArrayList<>(6);
        // Walking backwards lets remove(i) run inside the loop without shifting any index not yet
        // visited. The buckets therefore come back in reverse list order. Points are matched by
        // identity with NON_TIME_POINT, the object dealNonTimeBill places on them.
        for (int i = allTimePoint.size() - 1; i >= 0; i--) {
            AbstractCardPoint abstractCardPoint = allTimePoint.get(i);
            if (abstractCardPoint.getTimePoint() == NON_TIME_POINT) {
                // 无时长卡点
                TimeBucket timeBucket = this.genNewNoneTimeBucket(abstractCardPoint, context, rawPara);
                timeBucketList.add(timeBucket);
                allTimePoint.remove(i);
            }
        }
        return timeBucketList;
    }

    private TimeBucket genNewNoneTimeBucket(AbstractCardPoint abstractCardPoint, TieContextStd context, RawPara rawPara) {
        ShiftSpec shiftSpec = rawPara.roster.getShiftSpec();
        // The length depends on the bill's non-plan mode. With 7.5 all-day hours, HALF_DAY gives
        // 27000 / 2 = 13500 seconds and ALL_DAY gives 27000. SELF_DURATION uses the integer part
        // of the bill time as seconds, and any other mode leaves 0.
        int timeIntervalInSeconds = 0;
        if (abstractCardPoint.getBillNonPlan() == BillNonPlanEnum.HALF_DAY) {
            timeIntervalInSeconds = shiftSpec.getAlldayhour().multiply(HOUR_SECONDS).intValue() / 2;
        } else if (abstractCardPoint.getBillNonPlan() == BillNonPlanEnum.ALL_DAY) {
            timeIntervalInSeconds = shiftSpec.getAlldayhour().multiply(HOUR_SECONDS).intValue();
        } else if (abstractCardPoint.getBillNonPlan() == BillNonPlanEnum.SELF_DURATION) {
            timeIntervalInSeconds = abstractCardPoint.getBillTime().intValue();
        }

        // 卡信息
        CardExceptionTypeEnum cardExceptionType = this.getCardExceptionType(rawPara);
        AttendanceBillTag attendanceBillTag = getAttendanceBillTag(abstractCardPoint);
        // 其它信息
        return TimeBucket.builder()
                .shiftTimeBucketProperty(ShiftTimeBucketPropertyEnum.NON_PLAN_TIME)
                .timeBucketPosition(TimeBucketPositionEnum.NON_PLAN_TIME)
                .timeBucketPunchCardRelation(TimeBucketPunchCardRelationEnum.NON_TIME)
                .startTimePointSource(abstractCardPoint.getSource().getSourceCode())
                .endTimePointSource(abstractCardPoint.getSource().getSourceCode())
                .timeIntervalInSeconds(timeIntervalInSeconds)
                .shiftTimeBucketSeqId(TimeSeqCounter.NON_TIME_SEQ_ID)
                .originalDate(WTCDateUtils.toLocalDate(rawPara.caculDate))
                .roster(rawPara.roster)
                .attMode(rawPara.attMode)
                .attendanceBillTag(attendanceBillTag)
                .cardExceptionType(cardExceptionType).build();
    }

    private AttendanceBillTag getAttendanceBillTag(AbstractCardPoint abstractCardPoint) {
        // The result of the add call replaces the starting tag; point types outside 45 to 47 keep
        // NOSTATUSTAG.
        AttendanceBillTag attendanceBillTag = AttendanceBillTag.NOSTATUSTAG;
        if (45 == abstractCardPoint.getPointType()) {
            attendanceBillTag = attendanceBillTag.addOverTimeStatus(abstractCardPoint);
        } else if (46 == abstractCardPoint.getPointType()) {
            attendanceBillTag = attendanceBillTag.addVacationStatus(abstractCardPoint);
        } else if (47 == abstractCardPoint.getPointType()) {
            attendanceBillTag = attendanceBillTag.addBusinessStatus(abstractCardPoint);
        }
        return attendanceBillTag;
    }

    private CardExceptionTypeEnum getCardExceptionType(RawPara rawPara) {
        List<LogicCard> logicCardDataList = rawPara.logicCardDataList;
        // Zero cards gives ABSENT, one gives OUT_ABSENT, two gives NORMAL, and three or more stay
        // UNKNOWN.
        CardExceptionTypeEnum exceptionTypeEnum = CardExceptionTypeEnum.UNKNOWN;
        if (logicCardDataList.isEmpty()) {
            exceptionTypeEnum = CardExceptionTypeEnum.ABSENT;
        } else if (logicCardDataList.size() == 1) {
            exceptionTypeEnum = CardExceptionTypeEnum.OUT_ABSENT;
        } else if (logicCardDataList.size() == 2) {
            exceptionTypeEnum = CardExceptionTypeEnum.NORMAL;
        }
        return exceptionTypeEnum;
    }


    /**
     * 休息日出勤后处理
     *
     * @param timeBuckets
     * @param rawPara
     */
    @Override
    protected void afterCalculate(List<TimeBucket> timeBuckets, RawPara rawPara) {
        ShiftSpec shiftSpec = rawPara.roster.getShiftSpec();
        // Without off-day attendance the buckets pass through with their bill states unchanged.
        if (shiftSpec.getOffNonPlan()) {
            // 全天假状态算完后处理
            dealAllDayBillState(timeBuckets, rawPara);
        }
    }

    /**
     * 根据请假、出差时长，给时间段打上全天、半天或无单据状态。
     *
     * @param timeBuckets
     * @param rawPara
     */
    private void dealAllDayBillState(List<TimeBucket> timeBuckets, RawPara rawPara) {
        int vaSeconds = 0;// 请假时长
        int tlSeconds = 0;// 出差时长
        // A bucket flagged both on vacation and on business counts toward both totals.
        for (TimeBucket timeBucket : timeBuckets) {
            AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
            if (attendanceBillTag.isOnVacation()) {
                vaSeconds += timeBucket.getDurationOfSecond();
            }
            if (attendanceBillTag.isOnBusiness()) {
                tlSeconds += timeBucket.getDurationOfSecond();
            }
        }

        BigDecimal allDayHour = rawPara.roster.getShiftSpec().getAlldayhour();
        // Truncated to whole seconds, so 8 hours gives 28800.
        int allDaySeconds = allDayHour.multiply(HOUR_SECONDS).intValue();

        // 无时长为 "0"；时长大于等于全天时长为全天 "2"，否则为半天 "1"
        String vaState = vaSeconds == 0 ? "0" : vaSeconds >= allDaySeconds ? "2" : "1";
        String tlState = tlSeconds == 0 ? "0" : tlSeconds >= allDaySeconds ? "2" : "1";
        // Every bucket of the day, including buckets with no bill, receives the same day-level
        // states.
        for (TimeBucket timeBucket : timeBuckets) {
            timeBucket.setAbsenceBillState(vaState);
            timeBucket.setTravelBillState(tlState);
        }
    }

}
