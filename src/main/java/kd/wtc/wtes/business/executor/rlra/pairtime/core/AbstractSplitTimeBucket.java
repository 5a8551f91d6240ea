/*
 * Splits one person's attendance day into consecutive time buckets whose edges are card points.
 * getAllTimePoint gathers points from three sources: the shift's required punch pairs built by
 * getPairTimeSplitWrappers and turned into points by subclass hooks, subclass non-duty points, and
 * leave, travel and overtime bills. It sorts the timed points ascending and puts the points
 * without a time last. calculate walks that list once and cuts a bucket between each pair of
 * neighbouring points with different times. Each bucket is tagged from several state machines that
 * every point advances: shift property, bill tag, duty status, effective-card status and
 * attendance status. Buckets whose punch-card relation cannot yet be settled are parked until a
 * later point decides it, and subclasses finish the list in afterCalculate.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.model.evaluation.ShiftInfoVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.builder.CleanableBuilder;
import kd.wtc.wtes.business.model.AbsenceBillState;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.TravelBillState;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigData;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.ShouldPunchCardSeqCounter;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.business.model.rlra.TimeSeqCounter;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.BillTimeBucketType;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * time bucket abstract splitter
 **/
public abstract class AbstractSplitTimeBucket implements NonTimeHandler {

    private static final Log logger = LogFactory.getLog(AbstractSplitTimeBucket.class);

    /**
     * null time point placehold
     */
    protected static final Date NON_TIME_POINT = WTCDateUtils.toDate(LocalDate.of(4000, 1, 1));
    /**
     * Tag value for on-duty punches in getSupposedPointType, getPointType and
     * getPointTypeOfAbsent, and the duty status that switchTimeSeqIndex sets. OFF_DUTY (2) plays
     * the same roles for off duty, and switchTimeSeqIndex also uses 3 as a third status, which
     * getTimeSeq reads as rest.
     */
    protected static final int ON_DUTY = 1;

    protected static final int ONDUTYSTATUS_INDEX = 0;

    protected static final int TIMESEQINDEX_INDEX = 1;

    /**
     * 有效打卡状态：
     * 0：上班前
     * 1：上班中
     * 2：下班后
     */
    protected static final int EFFECTCARDSTATUS_INDEX = 0;

    /**
     * 考勤状态：
     * 0：未开始
     * 1：正常考勤
     * 2：缺卡
     * 3：旷工
     * 4：迟到、早退等其他异常
     */
    protected static final int ATTSTATUS_INDEX = 1;

    protected static final int OFF_DUTY = 2;

    /**
     * Attendance sequence numbers read by getTimeSeq for duty statuses 1 and 2, using timeSeqIndex
     * as the position, so index 0 gives 1 and index 4 gives 5.
     */
    private static final int[] TIME_SEQ_ATT = new int[]{1, 2, 3, 4, 5};

    /**
     * Rest sequence numbers read by getTimeSeq for duty status 3, so index 0 gives 6 and index 3
     * gives 9.
     */
    private static final int[] TIME_SEQ_REST = new int[]{6, 7, 8, 9};

    /**
     * Returned by getTimeSeq for buckets before or after the shift, and for any duty status other
     * than 1, 2 or 3.
     */
    private static final int NON_TIME_SEQ = 0;

    /**
     * Builds the raw buckets for the day. Each point either closes a bucket that started at the
     * previous point, when their times differ, or is merged into the previous point when it shares
     * that time. In both cases every state machine then advances on the point, so a bucket's
     * attributes reflect the points up to and including its start. Returns an empty list when
     * there are no points; otherwise returns the raw buckets followed by those from
     * dealNonTimePoint, after afterCalculate has seen them.
     */
    public List<TimeBucket> calculate(TieContextStd context, RawPara para) {
        List<TimeBucket.Builder> timeBucketBuilderList = new ArrayList<>(16);
        List<AbstractCardPoint> allTimePoint = getAllTimePoint(context, para, getPairTimeSplitWrappers(para));
        logger.debug("allTimePoint = {}", allTimePoint);
        // With no points at all, both dealNonTimePoint and afterCalculate are skipped.
        if (allTimePoint.isEmpty()) {
            return Collections.emptyList();
        }
        AbstractCardPoint previousPoint = null;
        List<TimeBucket.Builder> rawTimeBucketTempList = new ArrayList<>(10);
        // The shift property starts before the shift and moves on through
        // switchShiftTimeBucketPropertyStatus. preShiftTimeBucketPropertyEnum keeps the value that
        // applied to the bucket just cut, which the type 16 rule and the parked-bucket relation
        // both read.
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT;
        ShiftTimeBucketPropertyEnum preShiftTimeBucketPropertyEnum = null;
        AttendanceBillTag billTag = AttendanceBillTag.NOSTATUSTAG;
        // effectCardStatus and attStatus use the codes listed in the comments on
        // EFFECTCARDSTATUS_INDEX and ATTSTATUS_INDEX. Both start at 0, and preEffectCardStatus
        // keeps the value from before the latest point so parked buckets can be judged by the
        // older state.
        int effectCardStatus = 0;
        int preEffectCardStatus = 0;
        int attStatus = 0;
        int onDutyStatus = 0;
        int timeSeqIndex = 0;
        // The two counters hand out shift and should-punch sequence ids per bucket and are
        // advanced on every point, in both branches below.
        TimeSeqCounter timeSeqCounter = new TimeSeqCounter(context);
        ShouldPunchCardSeqCounter shouldPunchCardSeqCounter = new ShouldPunchCardSeqCounter(context);
        // The relation of the last bucket. It is passed back into the relation logic, so when a
        // status combination has no case the previous relation carries over.
        TimeBucketPunchCardRelationEnum timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
        TravelBillState travelBillState = new TravelBillState();
        AbsenceBillState absenceBillState = new AbsenceBillState();
        // dealNonTimePoint receives the same list object before the walk starts; its buckets are
        // appended after the raw ones.
        List<TimeBucket> nonTimeBucketList = dealNonTimePoint(allTimePoint, context, para);
        for (int i = 0; i < allTimePoint.size(); i++) {
            AbstractCardPoint cardPoint = allTimePoint.get(i);
            // A bucket is cut only when the time changes, so points at the same instant never
            // produce a zero-length bucket.
            if (previousPoint != null && !previousPoint.getTimePoint().equals(cardPoint.getTimePoint())) {
                // A point of type 16 that arrives while the previous bucket was already after the
                // shift forces this bucket to AFTER_SHIFT too, whatever the state machine moved to
                // on the previous point.
                if (16 == cardPoint.getPointType() && ShiftTimeBucketPropertyEnum.AFTER_SHIFT == preShiftTimeBucketPropertyEnum) {
                    shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.AFTER_SHIFT;
                }
                TimeBucketPositionEnum timeBucketPositionEnum = shiftTimeBucketPropertyEnum.genTimeBucketPosition();
                TimeBucket.Builder rawTimeBucketBuilder = TimeBucket.builder()
                        .startTime(WTCDateUtils.toLocalDateTime(previousPoint.getTimePoint()))
                        .endTime(WTCDateUtils.toLocalDateTime(cardPoint.getTimePoint()))
                        .shiftTimeBucketProperty(shiftTimeBucketPropertyEnum)
                        .timeBucketPosition(timeBucketPositionEnum)
                        .attendanceBillTag(billTag)
                        .absenceBillStateToBuilder(absenceBillState)
                        .travelBillStateToBuilder(travelBillState)
                        .startTimePointSourceToBuilder(previousPoint.getSource())
                        .endTimePointSourceToBuilder(cardPoint.getSource());
                // Both sequence ids are read before the counters advance on cardPoint, so they
                // describe the segment that ends at this point.
                rawTimeBucketBuilder.shiftTimeBucketSeqId(timeSeqCounter.getTimeSeqId(shiftTimeBucketPropertyEnum));
                rawTimeBucketBuilder.shouldPunchCardSeqId(shouldPunchCardSeqCounter.getShouldPunchCardSeqId(timeBucketPositionEnum));

                // While attStatus is still 0, the previous relation is reused and the builder is
                // parked in rawTimeBucketTempList. Once a point has set attStatus, this bucket's
                // relation comes from the current statuses, and any parked builders receive a
                // relation derived from the state before the latest point.
                timeCardRelation = getTimeBucketPunchCardRelationEnum(allTimePoint, rawTimeBucketTempList, rawTimeBucketBuilder, shiftTimeBucketPropertyEnum, effectCardStatus, attStatus, timeCardRelation, i, cardPoint, preEffectCardStatus, preShiftTimeBucketPropertyEnum, previousPoint);

                rawTimeBucketBuilder.timeBucketPunchCardRelation(timeCardRelation);
                CardExceptionTypeEnum cardExceptionTypeEnum = timeCardRelation.genCardExceptionType();
                // The exception type is derived from the relation here, and dealTempList
                // re-derives it whenever it rewrites a parked builder, so the two stay consistent.
                rawTimeBucketBuilder.cardExceptionType(cardExceptionTypeEnum);

                // Copies the roster and attendance mode from the parameters onto every raw bucket.
                setOtherAttr(rawTimeBucketBuilder, para);
                // The second argument tells each bill state whether this is the last point in the
                // list.
                absenceBillState.checkBillState(rawTimeBucketBuilder, i == allTimePoint.size() - 1);
                travelBillState.checkBillState(rawTimeBucketBuilder, i == allTimePoint.size() - 1);

                preShiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum;
                // Passes the shift spec's off-non-plan flag into the shift property switch on
                // every point.
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint, para.roster.getShiftSpec().getOffNonPlan());
                billTag = billTag.switchAttendanceBillTag(cardPoint);
                Tuple<Integer, Integer> stateAndIndex = switchTimeSeqIndex(cardPoint, onDutyStatus, timeSeqIndex);
                onDutyStatus = stateAndIndex.item1;
                timeSeqIndex = stateAndIndex.item2;
                timeSeqCounter.switchTimeSeqIndex(cardPoint);
                shouldPunchCardSeqCounter.switchShouldPunchCardSeqIndex(cardPoint);
                // The result holds the effective-card status first and the attendance status
                // second. The old effective status is saved before it is overwritten.
                Tuple<Integer, Integer> status = switchEffectCardStatus(effectCardStatus, attStatus, cardPoint);
                preEffectCardStatus = effectCardStatus;
                effectCardStatus = status.item1;
                attStatus = status.item2;
                previousPoint = cardPoint;
                timeBucketBuilderList.add(rawTimeBucketBuilder);
            } else {
                // previousPoint is null only for the first point, which has nothing to merge into.
                if (previousPoint != null) {
                    previousPoint.merge(cardPoint);
                }
                preShiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum;
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint, para.roster.getShiftSpec().getOffNonPlan());
                billTag = billTag.switchAttendanceBillTag(cardPoint);
                Tuple<Integer, Integer> stateAndIndex = switchTimeSeqIndex(cardPoint, onDutyStatus, timeSeqIndex);
                onDutyStatus = stateAndIndex.item1;
                timeSeqIndex = stateAndIndex.item2;
                timeSeqCounter.switchTimeSeqIndex(cardPoint);
                shouldPunchCardSeqCounter.switchShouldPunchCardSeqIndex(cardPoint);
                Tuple<Integer, Integer> status = switchEffectCardStatus(effectCardStatus, attStatus, cardPoint);
                preEffectCardStatus = effectCardStatus;
                effectCardStatus = status.item1;
                attStatus = status.item2;
                previousPoint = cardPoint;
                // A null builder tells the bill states that no bucket was cut at this point, while
                // still passing the last-point flag.
                absenceBillState.checkBillState(null, i == allTimePoint.size() - 1);
                travelBillState.checkBillState(null, i == allTimePoint.size() - 1);

                // Parked builders can be released here when a same-instant point moves the
                // statuses to normal attendance while in duty; see dealBeforeDuty.
                dealBeforeDuty(rawTimeBucketTempList, effectCardStatus, attStatus);
            }
        }
        // Building happens after the walk, so builders still parked at the end keep whatever
        // relation they held when they were parked.
        List<TimeBucket> timeBuckets = buildForRaw(timeBucketBuilderList);
        timeBuckets.addAll(nonTimeBucketList);
        // afterCalculate receives the combined list of raw and untimed buckets before it is
        // returned.
        afterCalculate(timeBuckets, para);
        return timeBuckets;
    }

    /**
     * 切分完成后的后置处理
     *
     * @param timeBuckets
     * @param para
     */
    protected abstract void afterCalculate(List<TimeBucket> timeBuckets, RawPara para);

    /**
     * 处理无时间点的单据
     *
     * @param allTimePoint
     * @param context
     * @param para
     * @return
     */
    protected List<TimeBucket> dealNonTimePoint(List<AbstractCardPoint> allTimePoint, TieContextStd context, RawPara para) {
        // By default no buckets come from untimed points; subclasses override this to add buckets
        // from the points that have no time.
        return Collections.emptyList();
    }

    /**
     * 构建切分段
     *
     * @param timeBucketBuilderList
     * @return
     */
    protected List<TimeBucket> buildForRaw(List<TimeBucket.Builder> timeBucketBuilderList) {
        // Builds each builder in list order through buildForRaw, so bucket order follows point
        // order.
        return timeBucketBuilderList.stream().map(TimeBucket.Builder::buildForRaw).collect(Collectors.toList());
    }

    /**
     * Returns the relation for the bucket just cut. With attStatus 0, no point has decided
     * attendance yet, so the builder is parked and the incoming relation is returned unchanged.
     * Otherwise the relation is computed from the current statuses and cardPoint, and any parked
     * builders get a second relation computed from the earlier state. That earlier state is the
     * previous shift property, preEffectCardStatus and previousPoint, with the fresh relation as
     * fallback.
     */
    private TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelationEnum(List<AbstractCardPoint> allTimePoint, List<TimeBucket.Builder> rawTimeBucketTempList, TimeBucket.Builder rawTimeBucketBuilder, ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum, int effectCardStatus, int attStatus, TimeBucketPunchCardRelationEnum timeCardRelation, int index, AbstractCardPoint cardPoint, int preEffectCardStatus, ShiftTimeBucketPropertyEnum preShiftTimeBucketPropertyEnum, AbstractCardPoint previousPoint) {
        if (attStatus == 0) {
            rawTimeBucketTempList.add(rawTimeBucketBuilder);
        } else {
            // Example: two buckets are parked, then the previous point set attStatus 1 and
            // effectCardStatus 1 while preEffectCardStatus was 0. This bucket becomes IN_DUTY, and
            // both parked buckets become BEFORE_ON_DUTY.
            timeCardRelation = doGetTimeBucketPunchCardRelationEnum(allTimePoint, shiftTimeBucketPropertyEnum, effectCardStatus, attStatus, timeCardRelation, index, cardPoint);
            if (!rawTimeBucketTempList.isEmpty()) {
                TimeBucketPunchCardRelationEnum preTimeCardRelation = doGetTimeBucketPunchCardRelationEnum(allTimePoint, preShiftTimeBucketPropertyEnum, preEffectCardStatus, attStatus, timeCardRelation, index, previousPoint);
                dealTempList(rawTimeBucketTempList, preTimeCardRelation);
            }
        }
        return timeCardRelation;
    }

    /**
     * Releases the parked builders only when the first of them holds BEFORE_ON_DUTY and the
     * statuses now read attendance 1 and effective-card 1. All parked builders then take
     * BEFORE_ON_DUTY and the list empties; any other combination keeps them parked.
     */
    private void dealBeforeDuty(List<TimeBucket.Builder> rawTimeBucketTempList, int effectCardStatus, int attStatus) {
        if (attStatus != 0 && !rawTimeBucketTempList.isEmpty()) {
            TimeBucket.Builder builder = rawTimeBucketTempList.get(0);
            TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation = builder.getTimeBucketPunchCardRelation();
            if (timeBucketPunchCardRelation == TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY) {
                if (attStatus == 1 && effectCardStatus == 1) {
                    dealTempList(rawTimeBucketTempList, timeBucketPunchCardRelation);
                }
            }
        }
    }

    /**
     * Overwrites the relation and its derived exception type on every parked builder, then clears
     * the list so none is rewritten again.
     */
    private void dealTempList(List<TimeBucket.Builder> rawTimeBucketTempList, TimeBucketPunchCardRelationEnum timeCardRelation) {
        rawTimeBucketTempList.forEach(temp -> {
            temp.timeBucketPunchCardRelation(timeCardRelation);
            temp.cardExceptionType(timeCardRelation.genCardExceptionType());
        });
        rawTimeBucketTempList.clear();
    }

    /**
     * Maps attendance status and effective-card status to a relation. Combinations without a case,
     * such as attStatus 3 with effectCardStatus 1, attStatus 4 with effectCardStatus 2, or
     * attStatus 0, return the passed-in relation unchanged.
     */
    private TimeBucketPunchCardRelationEnum doGetTimeBucketPunchCardRelationEnum(List<AbstractCardPoint> allTimePoint, ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum, int effectCardStatus, int attStatus, TimeBucketPunchCardRelationEnum timeCardRelation, int index, AbstractCardPoint cardPoint) {
        if (attStatus == 1) {
            // 上班前
            if (effectCardStatus == 0) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
                // 上班中
            } else if (effectCardStatus == 1) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.IN_DUTY;
                // 下班后
            } else if (effectCardStatus == 2) {
                // In a rest bucket, the points ahead decide after off duty: a continueToConfirm
                // result of 1 gives BEFORE_ON_DUTY_ABSENT, 2 gives BEFORE_ON_DUTY, and 0 keeps
                // AFTER_OFF_DUTY.
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_OFF_DUTY;
                if (shiftTimeBucketPropertyEnum == ShiftTimeBucketPropertyEnum.REST) {
                    int res = continueToConfirm(allTimePoint, index);
                    if (res == 1) {
                        timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY_ABSENT;
                    } else if (res == 2) {
                        timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
                    }
                }
                // A point of one of the types in isHaveOnDutyCard overrides all of the above with
                // BEFORE_ON_DUTY, whatever the rest check returned.
                if (isHaveOnDutyCard(cardPoint)) {
                    timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
                }
            }
        } else if (attStatus == 2) {
            // Status 2 gives NON_CARD_ABSENT for effective-card statuses 0, 1 and 2 alike.
            if (effectCardStatus == 0) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            } else if (effectCardStatus == 1) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            } else if (effectCardStatus == 2) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            }
        } else if (attStatus == 3) {
            if (effectCardStatus == 0) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_OFF_DUTY_ABSENT;
            } else if (effectCardStatus == 2) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_OFF_DUTY_ABSENT;
            }
        } else if (attStatus == 4) {
            if (effectCardStatus == 0) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY_ABSENT;
            } else if (effectCardStatus == 1) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_ON_DUTY_ABSENT;
            }
        }
        return timeCardRelation;
    }

    private boolean isHaveOnDutyCard(AbstractCardPoint cardPoint) {
        // True for nine point types. All of them except 22 and 25 also map to effective-card
        // status 1 in getEffectCardStatusNew, where 22 maps to 0 and 25 has its own rule.
        return cardPoint.getPointType() == 4
                || cardPoint.getPointType() == 5
                || cardPoint.getPointType() == 6
                || cardPoint.getPointType() == 19
                || cardPoint.getPointType() == 41
                || cardPoint.getPointType() == 22
                || cardPoint.getPointType() == 25
                || cardPoint.getPointType() == 36
                || cardPoint.getPointType() == 37;
    }

    /**
     * Scans forward from the point after index and stops at the first deciding type. It returns 0
     * for types 2 and 3, 2 for the nine types grouped with 1, and 1 for type 25, skips every other
     * type, and returns 0 at the end of the list. Example: the remaining types 31, 33, 25 skip two
     * points and return 1. Untimed points sit at the tail, so the scan passes them as well.
     */
    protected int continueToConfirm(List<AbstractCardPoint> allTimePoint, int index) {
        for (int i = index + 1; i < allTimePoint.size(); i++) {
            AbstractCardPoint cardPoint = allTimePoint.get(i);
            int pointType = cardPoint.getPointType();
            switch (pointType) {
                case 2:
                case 3:
                    return 0;
                case 1:
                case 4:
                case 5:
                case 6:
                case 13:
                case 19:
                case 21:
                case 41:
                case 22:
                    return 2;
                case 25:
                    return 1;
                // 其余的时间点继续往后查找
                default:
            }
        }
        return 0;
    }

    /**
     * Reads the config mix and the attendance status configuration from the context. It returns
     * the statuses matching the punch-card tag and bill tags on the calculation date, passing
     * along the config mix's status map.
     */
    protected List<String> getAttStatusListByTags(TieContextStd context, RawPara para, String punchCardTag,
            List<String> attendanceBillTagList) {
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        AttStatusConfigData attStatusConfigData = ContextUtil.getAttStatusConfigData(context);
        return attStatusConfigData.getAttStatusListByTags(configMix.getAttstsmap(),
                WTCDateUtils.toLocalDate(para.caculDate), punchCardTag, attendanceBillTagList);
    }

    /**
     * Both statuses are derived from the point type independently; a type that neither switch
     * lists leaves both unchanged.
     */
    protected Tuple<Integer, Integer> switchEffectCardStatus(int effectCardStatus, int attStatus, AbstractCardPoint cardPoint) {
        int effectCardStatusNew = effectCardStatus;
        int attStatusNew = attStatus;
        attStatusNew = getAttStatusNew(cardPoint, attStatusNew);
        effectCardStatusNew = getEffectCardStatusNew(cardPoint, effectCardStatusNew);
        return Tuple.create(effectCardStatusNew, attStatusNew);
    }

    /**
     * Maps a point type to effective-card status 0, 1 or 2 and otherwise keeps the current value.
     */
    private int getEffectCardStatusNew(AbstractCardPoint cardPoint, int effectCardStatusNew) {
        switch (cardPoint.getPointType()) {
            // 上班中
            case 1:
            case 4:
            case 5:
            case 6:
            case 13:
            case 19:
            case 29:
            case 35:
            case 36:
            case 37:
            case 41:
            case 48:
                effectCardStatusNew = 1;
                break;

            // 上班前
            case 2:
            case 3:
            case 22:
                effectCardStatusNew = 0;
                break;
            // 下班后
            case 7:
            case 8:
            case 9:
            case 12:
            case 16:
            case 20:
            case 30:
            case 38:
            case 39:
            case 40:
            case 42:
                effectCardStatusNew = 2;
                break;

            // 有效卡按进出卡标识决定状态
            case 14:
            case 15:
                // Types 14 and 15 change the status only when the point's source carries
                // EFFECT_CARD. Then an in-card tag of 1 gives 1, a tag of 2 gives 2, and any other
                // tag keeps the status.
                if (cardPoint.getSource().getSourceCode().hasStatus(SourceCode.EFFECT_CARD)) {
                    if (cardPoint.getInCardTag() == 1) {
                        effectCardStatusNew = 1;
                        break;
                    } else if (cardPoint.getInCardTag() == 2) {
                        effectCardStatusNew = 2;
                    }
                }
                break;
            case 25:
                // Type 25 resets after off duty (2) back to before duty (0) and leaves 0 or 1
                // alone.
                if (effectCardStatusNew == 2) {
                    effectCardStatusNew = 0;
                }
                break;
            // 其余的时间点不影响有效打卡结果的时间分段，不须处理
            default:
                break;
        }
        return effectCardStatusNew;
    }

    private int getAttStatusNew(AbstractCardPoint cardPoint, int attStatusNew) {
        // Maps a point type to attendance status 1 to 4. Unlisted types, including the bill points
        // 27, 28 and 31 to 34, keep the current status. No case sets 0, so once a point sets the
        // status it can be replaced but never returns to 0.
        switch (cardPoint.getPointType()) {
            // 正常考勤
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 29:
            case 30:
                attStatusNew = 1;
                break;

            // 缺卡
            case 3:
            case 11:
                attStatusNew = 2;
                break;

            // 旷工
            case 2:
            case 38:
            case 39:
            case 40:
                attStatusNew = 3;
                break;

            // 其他异常
            case 25:
            case 35:
            case 36:
            case 37:
            case 48:
                attStatusNew = 4;
                break;

            // 其余的时间点不影响考勤状态
            default:
                break;

        }
        return attStatusNew;
    }

    /**
     * Returns the duty status and the sequence index. Types 2, 3, 19, 21, 22 and 25 set on duty
     * and advance the index, even when already on duty. Example: from status 0 the index becomes
     * 0; a second such point makes it 1.
     */
    protected Tuple<Integer, Integer> switchTimeSeqIndex(AbstractCardPoint cardPoint, int onDutyStatus, int timeSeqIndex) {
        int statusNew = onDutyStatus;
        int timeSeqIndexNew = timeSeqIndex;
        switch (cardPoint.getPointType()) {
            case 2:
            case 3:
            case 19:
            case 21:
            case 22:
            case 25:
                statusNew = ON_DUTY;
                // 首次进入上班状态时序号从0开始，否则序号加1
                timeSeqIndexNew = onDutyStatus == 0 ? 0 : timeSeqIndex + 1;
                break;
            case 10:
            case 11:
            case 20:
            case 23:
            case 24:
            case 26:
                // Off-duty types set status 2 without touching the index; type 14 sets status 3
                // and type 15 returns to on duty, both keeping the index.
                statusNew = OFF_DUTY;
                break;
            case 14:
                statusNew = 3;
                break;
            case 15:
                statusNew = ON_DUTY;
                break;
            default:
                break;
        }
        return Tuple.create(statusNew, timeSeqIndexNew);
    }

    /**
     * 获取时段序号
     * 0：跳过
     * 1、2、3、4、5：上班状态
     * 6、7、8、9：休息状态
     *
     * @param shiftTimeBucketProperty
     * @param onDutyStatus
     * @param timeSeqIndex
     * @return
     */
    protected int getTimeSeq(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty, int onDutyStatus, int timeSeqIndex) {
        // Before and after the shift the result is 0. Otherwise duty statuses 1 and 2 read
        // TIME_SEQ_ATT and status 3 reads TIME_SEQ_REST at timeSeqIndex, so index 1 gives 2 on
        // duty and 7 in rest. timeSeqIndex must stay below 5 for statuses 1 and 2 and below 4 for
        // status 3, or the array read throws.
        boolean isBeforeOrAfterShift = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT == shiftTimeBucketProperty
                || ShiftTimeBucketPropertyEnum.AFTER_SHIFT == shiftTimeBucketProperty;
        if (isBeforeOrAfterShift) {
            return NON_TIME_SEQ;
        }
        int seq = NON_TIME_SEQ;
        switch (onDutyStatus) {
            case ON_DUTY:
            case OFF_DUTY:
                seq = TIME_SEQ_ATT[timeSeqIndex];
                break;
            case 3:
                seq = TIME_SEQ_REST[timeSeqIndex];
                break;
            default:
                break;
        }
        return seq;
    }

    /**
     * 生成切分业务需要的时间点，包含时间属性和非时间属性，时间点根据时间正序排序，非时间属性时间点排在最后
     *
     * @param context
     * @param rawPara
     * @param pairTimeSplitWrapperList
     * @return
     */
    public List<AbstractCardPoint> getAllTimePoint(TieContextStd context, RawPara rawPara, List<PairTimeSplitWrapper> pairTimeSplitWrapperList) {
        // Points are collected in this order: duty pairs, then non-duty shift points, then bill
        // points.
        List<AbstractCardPoint> cardPointList = new ArrayList<>(10);
        addShiftAndDutyCardPoint(rawPara, pairTimeSplitWrapperList, cardPointList);
        addShiftAndNonDutyCardPoint(cardPointList, rawPara);

        addBillPoint(cardPointList, context, rawPara);
        // Untimed points are split off before sorting because Comparator.comparing would throw on
        // a null key; they keep their collection order at the tail.
        List<AbstractCardPoint> nonTimeCollect = cardPointList.stream().filter(cardPoint -> cardPoint.getTimePoint() == null).collect(Collectors.toList());
        List<AbstractCardPoint> timeCollect = cardPointList.stream().filter(cardPoint -> cardPoint.getTimePoint() != null).collect(Collectors.toList());
        // List.sort is stable, so points at the same instant stay in collection order: duty points
        // first, then non-duty points, then bills. That order is the order in which calculate
        // merges them.
        timeCollect.sort(Comparator.comparing(AbstractCardPoint::getTimePoint));
        timeCollect.addAll(nonTimeCollect);
        return timeCollect;
    }

    /**
     * Compares the roster's shift spec id with the shift id on the first logic card. A non-null,
     * non-zero mismatch throws WtesBizException naming the calculation date; no cards, a null id
     * or an id of 0 skip the check.
     */
    private void checkShiftChanged(RawPara rawPara) {
        long shiftId = rawPara.getRoster().getShiftSpec().getId();
        List<LogicCard> logicCardDataList = rawPara.getLogicCardDataList();
        if (logicCardDataList.isEmpty()) {
            return;
        }
        LogicCard logicCard = logicCardDataList.get(0);
        Long shiftIdOnLogicCard = logicCard.getShiftId();
        if (shiftIdOnLogicCard != null && shiftIdOnLogicCard != 0L) {
            if (shiftId != shiftIdOnLogicCard) {
                throw new WtesBizException(ResManager.loadKDString("该考勤档案在{0}的班次信息已发生变化，请重新进行取卡匹配，再进行考勤核算。", "AbstractSplitTimeBucket_0", "wtc-wtes-business", new Object[]{WTCDateUtils.toLocalDate(rawPara.caculDate)}));
            }
        }
    }

    protected void addShiftAndDutyCardPoint(RawPara rawPara, List<PairTimeSplitWrapper> pairTimeSplitWrapperList, List<AbstractCardPoint> cardPointList) {
        //检测是否有变化，有变化不进行核算
        checkShiftChanged(rawPara);
        for (int i = 0; i < pairTimeSplitWrapperList.size(); i++) {
            PairTimeSplitWrapper pairTimeSplitWrapper = pairTimeSplitWrapperList.get(i);
            // Flags each pair by position for getPointType; with a single pair, both first and
            // last are true.
            pairTimeSplitWrapper.setFirst(i == 0);
            pairTimeSplitWrapper.setLast(i == pairTimeSplitWrapperList.size() - 1);
            addCardPointCustom(pairTimeSplitWrapper, cardPointList, rawPara);
        }
    }

    protected abstract void addShiftAndNonDutyCardPoint(List<AbstractCardPoint> cardPointList, RawPara rawPara);

    protected abstract void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper, List<AbstractCardPoint> cardPointList, RawPara rawPara);

    protected void addBillPoint(List<AbstractCardPoint> cardPointList, TieContextStd context, RawPara rawPara) {
        // Bill points come last before the sort, so a bill point that shares an instant with a
        // shift point ends up after it.
        cardPointList.addAll(dealBill(context, rawPara));
    }

    /**
     * Fetches the bill time buckets for the person and date, sorts them by start time and converts
     * each one into points.
     */
    protected List<AbstractCardPoint> dealBill(TieContextStd context, RawPara rawPara) {
        ShiftSpec shift = rawPara.roster.getShiftSpec();
        Date checkDay = rawPara.caculDate;
        List<AttBillTimeBucket> leaveBills = getLeaveBills(context.getAttPersonId(), checkDay, context);
        if (logger.isDebugEnabled()) {
            logger.debug("bills size={},day={}", leaveBills.size(), WTCDateUtils.toLocalDate(checkDay));
            logger.debug("day={},billIds={}", WTCDateUtils.toLocalDate(checkDay), leaveBills.stream().map(bill -> String.valueOf(bill.getId())).collect(Collectors.joining(",")));
        }
        // A bill with a null start time compares as equal to every other bill.
        leaveBills.sort((o1, o2) -> {
            if (o1.getStartTime() != null && o2.getStartTime() != null) {
                return o1.getStartTime().compareTo(o2.getStartTime());
            }
            return 0;
        });

        List<AbstractCardPoint> cardPointList = new ArrayList<>(10);
        for (AttBillTimeBucket leaveBill : leaveBills) {
            doDealBill(shift, checkDay, cardPointList, leaveBill);
        }
        return cardPointList;
    }

    protected void doDealBill(ShiftSpec shift, Date checkDay, List<AbstractCardPoint> cardPointList, AttBillTimeBucket attBill) {
        // Untimed bills go to dealNonTimeBill; bills with times become a start point and an end
        // point.
        if (attBill.isNonTime()) {
            dealNonTimeBill(cardPointList, attBill);
        } else {
            dealHaveTimeBill(shift, checkDay, cardPointList, attBill);
        }
    }

    /**
     * Turns one timed bill into a start point and an end point, both with source BILL.
     */
    protected void dealHaveTimeBill(ShiftSpec shift, Date checkDay, List<AbstractCardPoint> cardPointList, AttBillTimeBucket attBill) {
        AbstractCardPoint startPoint;
        AbstractCardPoint endPoint;
        Date startDateOfBill;
        Date endDateOfBill;
        BillTimeBucketType billType = attBill.getType();
        // A BILL_MIDDLE bill is stretched to the shift's generated start and end on the check day
        // instead of using its own times.
        if (billType != null && billType == BillTimeBucketType.BILL_MIDDLE) {
            startDateOfBill = WTCDateUtils.toDate(shift.generateShiftStartTime(WTCDateUtils.toLocalDate(checkDay)));
            endDateOfBill = WTCDateUtils.toDate(shift.generateShiftEndTime(WTCDateUtils.toLocalDate(checkDay)));
        } else {
            startDateOfBill = WTCDateUtils.toDate(attBill.getStartTime());
            endDateOfBill = WTCDateUtils.toDate(attBill.getEndTime());
        }

        // The big type picks the pair of point types: BT gives 33 and 34, VA gives 31 and 32, OT
        // gives 27 and 28. Any other big type adds no points.
        if ("BT".equals(attBill.getBillTypeBig())) {
            startPoint = new AbstractCardPoint(33, startDateOfBill, SourceCode.BILL);
            endPoint = new AbstractCardPoint(34, endDateOfBill, SourceCode.BILL);
        } else if ("VA".equals(attBill.getBillTypeBig())) {
            startPoint = new AbstractCardPoint(31, startDateOfBill, SourceCode.BILL);
            endPoint = new AbstractCardPoint(32, endDateOfBill, SourceCode.BILL);
        } else if ("OT".equals(attBill.getBillTypeBig())) {
            startPoint = new AbstractCardPoint(27, startDateOfBill, SourceCode.BILL);
            endPoint = new AbstractCardPoint(28, endDateOfBill, SourceCode.BILL);
        } else {
            return;
        }

        long billTypeId = attBill.getBillType();
        long billId;
        // OT points use attBill.getId() as the bill id and the others use getBillId().
        // attBill.getId() is the entry id on both points in every case.
        if ("OT".equals(attBill.getBillTypeBig())) {
            billId = attBill.getId();
        } else {
            billId = attBill.getBillId();
        }

        startPoint.setBillId(billId);
        startPoint.setBillType(billTypeId);
        startPoint.setBillEntryId(attBill.getId());
        endPoint.setBillId(billId);
        endPoint.setBillType(billTypeId);
        endPoint.setBillEntryId(attBill.getId());

        cardPointList.add(startPoint);
        cardPointList.add(endPoint);
    }

    protected List<AttBillTimeBucket> getLeaveBills(long attPersonId, Date checkDay, TieContextStd context) {
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        return attBillTimeBucketData.getBillTimeBuckets(attPersonId, WTCDateUtils.toLocalDate(checkDay));
    }


    /**
     * 按班次应打卡时间点两两组合生成打卡对
     *
     * @return
     */
    protected List<PairTimeSplitWrapper> getPairTimeSplitWrappers(RawPara para) {
        List<LogicCard> logicCardDataList = para.logicCardDataList;
        // Logic cards keyed by supposed time, with capacity sized to hold them at the default load
        // factor. A later card with the same supposed time replaces an earlier one.
        Map<Date, LogicCard> cardPointToDataMap = new HashMap<>(logicCardDataList.size() * 4 / 3 + 1);
        for (LogicCard logicCardData : logicCardDataList) {
            cardPointToDataMap.put(WTCDateUtils.toDate(logicCardData.getCardPointSupposed()), logicCardData);
        }

        //排班所有应打卡时间点，两两组合为一个PairTimeSplitWrapper
        List<ShiftInfoVo> shiftInfoVoList = getShiftInfoVoList(para);

        List<PairTimeSplitWrapper> pairTimeSplitWrapperList = new ArrayList<>();
        // 班次对应的 成对的有效卡 pairTimeSplitWrapper
        PairTimeSplitWrapper pairTimeSplitWrapper = null;
        // Every wrapper of the day shares one flag: whether any logic card exists at all.
        boolean hasEffectCardOfShift = !logicCardDataList.isEmpty();
        int index = 1;
        for (ShiftInfoVo shiftInfoVo : shiftInfoVoList) {
            if (shiftInfoVo.getIsCardPoint()) {
                if (index % 2 == 0 && pairTimeSplitWrapper != null) {
                    pairTimeSplitWrapper.setCardPointSupposedEnd(shiftInfoVo.getAbsoluteShiftDate());
                    // The effective card is looked up by the supposed time; without a matching
                    // card this side of the pair stays null.
                    pairTimeSplitWrapper.setTimePointEnd(getEffectiveCardPoint(cardPointToDataMap.get(shiftInfoVo.getAbsoluteShiftDate())));
                } else {
                    pairTimeSplitWrapper = new PairTimeSplitWrapper();
                    pairTimeSplitWrapper.setHasEffectCardOfShift(hasEffectCardOfShift);
                    pairTimeSplitWrapper.setCardPointSupposedStart(shiftInfoVo.getAbsoluteShiftDate());
                    pairTimeSplitWrapper.setTimePointStart(getEffectiveCardPoint(cardPointToDataMap.get(shiftInfoVo.getAbsoluteShiftDate())));
                    pairTimeSplitWrapperList.add(pairTimeSplitWrapper);
                }
                index++;
            }
        }

        return pairTimeSplitWrapperList;
    }

    /**
     * Expands each session into two entries, its absolute start and end on the check day. They are
     * marked as card points by the session's required punch-in and punch-out flags, and the order
     * follows the session list.
     */
    protected List<ShiftInfoVo> getShiftInfoVoList(RawPara para) {
        ShiftSpec shift = para.roster.getShiftSpec();
        Date checkDay = para.caculDate;
        List<ShiftInfoVo> shiftInfoVoList = new ArrayList<>(10);
        List<ShiftSession> shiftSessions = shift.getShiftSessions();
        for (ShiftSession shiftSession : shiftSessions) {
            ShiftInfoVo shiftStartVo = new ShiftInfoVo();
            shiftStartVo.setAbsoluteShiftDate(WTCDateUtils.toDate(shiftSession.getAbsoluteShiftStartDate(WTCDateUtils.toLocalDate(checkDay))));
            shiftStartVo.setIsCardPoint(shiftSession.isRequiredPunchIn());
            shiftStartVo.setOutWorkType(shiftSession.getOutWorkType().code);
            shiftInfoVoList.add(shiftStartVo);
            ShiftInfoVo shiftEndVo = new ShiftInfoVo();
            shiftEndVo.setAbsoluteShiftDate(WTCDateUtils.toDate(shiftSession.getAbsoluteShiftEndDate(WTCDateUtils.toLocalDate(checkDay))));
            shiftEndVo.setIsCardPoint(shiftSession.isRequiredPunchOut());
            shiftEndVo.setOutWorkType(shiftSession.getOutWorkType().code);
            shiftInfoVoList.add(shiftEndVo);
        }
        return shiftInfoVoList;
    }

    private Date getEffectiveCardPoint(LogicCard logicCardData) {
        // Returns null when no logic card matched the supposed time.
        if (null == logicCardData) {
            return null;
        }
        return WTCDateUtils.toDate(logicCardData.getEffectiveCardPoint());
    }


    /**
     * 生成异常打卡对的时间点
     *
     * @param pairTimeSplitWrapper
     * @param rawPara
     * @return
     */
    protected List<AbstractCardPoint> dealAbsent(PairTimeSplitWrapper pairTimeSplitWrapper, RawPara rawPara) {
        // The base getCardPointListOfAbsent and getCardPointList throw
        // UnsupportedOperationException. A subclass that calls dealAbsent or dealNormal must
        // override the matching method.
        return getCardPointListOfAbsent(pairTimeSplitWrapper, rawPara);
    }

    protected List<AbstractCardPoint> getCardPointListOfAbsent(PairTimeSplitWrapper pairTimeSplitWrapper, RawPara rawPara) {
        throw new UnsupportedOperationException();
    }

    protected List<AbstractCardPoint> dealNormal(PairTimeSplitWrapper pairTimeSplitWrapper, RawPara rawPara) {
        return getCardPointList(pairTimeSplitWrapper, rawPara);
    }

    protected List<AbstractCardPoint> getCardPointList(PairTimeSplitWrapper pairTimeSplitWrapper,
            RawPara rawPara) {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据应打卡时间和时间点获取点类型
     *
     * @param cardPointSupposed
     * @param timePoint
     * @param tag               1上班，2下班
     * @return
     */
    protected int getSupposedPointType(Date cardPointSupposed, Date timePoint, int tag) {
        // Compares the times by millisecond. For the on-duty tag: equal gives 19, supposed earlier
        // than actual gives 22, supposed later gives 21.
        if (ON_DUTY == tag) {
            if (cardPointSupposed.getTime() == timePoint.getTime()) {
                return 19;
            } else if (cardPointSupposed.before(timePoint)) {
                return 22;
            } else if (cardPointSupposed.after(timePoint)) {
                return 21;
            }
        } else if (OFF_DUTY == tag) {
            // For the off-duty tag: equal gives 20, supposed earlier gives 24, supposed later
            // gives 23. Any other tag logs a warning and returns -1.
            if (cardPointSupposed.getTime() == timePoint.getTime()) {
                return 20;
            } else if (cardPointSupposed.before(timePoint)) {
                return 24;
            } else if (cardPointSupposed.after(timePoint)) {
                return 23;
            }
        }
        logger.warn("wrongzw sence,cardPointSupposed->{},timePoint->{},tag->{}", cardPointSupposed, timePoint, tag);
        return -1;
    }

    /**
     * 根据打卡点和班次返回点的性质
     *
     * @param timePoint
     * @param pairTimeSplitWrapper
     * @param tag                  1上班，2下班
     * @return
     */
    protected int getPointType(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper, int tag) {
        // Classifies a punch time against a pair by walking its windows in time order. Before the
        // supposed start gives 1 for the first pair and 13 otherwise; exactly at the start gives
        // 41. Inside a pair without rest gives 4 on duty or 7 off duty, and between start and rest
        // start gives 5 or 8. A time matching no window logs a warning and throws
        // RuntimeException. So does a tag other than 1 or 2 inside a window that depends on the
        // tag.
        if (timePoint.before(pairTimeSplitWrapper.getCardPointSupposedStart())) {
            if (pairTimeSplitWrapper.isFirst()) {
                return 1;
            }
            return 13;

        } else if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedStart().getTime()) {
            return 41;
        } else if (!pairTimeSplitWrapper.hasRestTime() && timePoint.after(pairTimeSplitWrapper.getCardPointSupposedStart())
                && timePoint.before(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
            if (tag == ON_DUTY) {
                return 4;
            } else if (tag == OFF_DUTY) {
                return 7;
            }
        } else if (timePointBetweenStartSupposedAndRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == ON_DUTY) {
                return 5;
            } else if (tag == OFF_DUTY) {
                return 8;
            }
        } else {
            // Reached when neither window above matched, for example a pair with rest at or after
            // rest start, or a pair without rest at or after its supposed end. Example: a pair
            // 09:00 to 18:00 with rest 12:00 to 13:00, off-duty tag: 12:30 gives 12, 17:00 gives
            // 9, and 18:30 gives 16 on the last pair.
            if (timePointInRestStart(timePoint, pairTimeSplitWrapper)) {
                return 14;
            } else if (timePointBetweenRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
                if (tag == ON_DUTY) {
                    return 13;
                } else if (tag == OFF_DUTY) {
                    return 12;

                }
            } else if (timePointBetweenOffDutyRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
                if (tag == ON_DUTY) {
                    return 13;
                } else if (tag == OFF_DUTY) {
                    return 12;
                }
            } else if (timePointInRestEnd(timePoint, pairTimeSplitWrapper)) {
                return 15;
            } else if (timePointAfterRestEndAndBeforeSupposedEnd(timePoint, pairTimeSplitWrapper)) {
                if (tag == ON_DUTY) {
                    return 6;
                } else if (tag == OFF_DUTY) {
                    return 9;
                }
            } else if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedEnd().getTime()) {
                return 42;
            } else if (timePoint.after(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
                if (pairTimeSplitWrapper.isLast()) {
                    return 16;
                } else {
                    return 12;
                }
            }
        }
        logger.warn("漏掉了场景,timePoint->{}", timePoint);
        throw new RuntimeException("wrong scene");
    }

    private boolean timePointAfterRestEndAndBeforeSupposedEnd(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // True strictly between rest end and supposed end; false when no rest end is set.
        return pairTimeSplitWrapper.getRestTimeEnd() != null && timePoint.after(pairTimeSplitWrapper.getRestTimeEnd())
                && timePoint.before(pairTimeSplitWrapper.getCardPointSupposedEnd());
    }

    private boolean timePointInRestStart(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // An exact millisecond match with rest start; false when no rest start is set.
        return pairTimeSplitWrapper.getRestTimeStart() != null && timePoint.getTime() == pairTimeSplitWrapper.getRestTimeStart().getTime();
    }

    private boolean timePointInRestEnd(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // An exact millisecond match with rest end; false when no rest end is set.
        return pairTimeSplitWrapper.getRestTimeEnd() != null && timePoint.getTime() == pairTimeSplitWrapper.getRestTimeEnd().getTime();
    }

    private boolean timePointBetweenStartSupposedAndRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // True strictly after the supposed start and before rest start; false when no rest start
        // is set.
        return timePoint.after(pairTimeSplitWrapper.getCardPointSupposedStart()) && pairTimeSplitWrapper.getRestTimeStart() != null && timePoint.before(pairTimeSplitWrapper.getRestTimeStart());
    }

    private boolean timePointBetweenOffDutyRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // True strictly inside the off-duty rest window; both ends must be set.
        return pairTimeSplitWrapper.getOffDutyRestTimeStart() != null && timePoint.after(pairTimeSplitWrapper.getOffDutyRestTimeStart()) &&
                pairTimeSplitWrapper.getOffDutyRestTimeEnd() != null && timePoint.before(pairTimeSplitWrapper.getOffDutyRestTimeEnd());
    }

    private boolean timePointBetweenRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // True strictly inside the rest window; both ends must be set.
        return pairTimeSplitWrapper.getRestTimeStart() != null &&
                timePoint.after(pairTimeSplitWrapper.getRestTimeStart()) &&
                pairTimeSplitWrapper.getRestTimeEnd() != null && timePoint.before(pairTimeSplitWrapper.getRestTimeEnd());
    }

    /**
     * 根据起止有效卡是否存在获取异常点类型
     *
     * @param timePointStart
     * @param timePointEnd
     * @param tag
     * @return
     */
    public int getSupposedPointTypeOfAbsent(Date timePointStart, Date timePointEnd, int tag) {
        // Picks a type from which ends of the pair have an effective card. Neither end gives 3 on
        // duty or 11 off duty, only the end gives 2 or 26, and only the start gives 25 or 10. Both
        // present logs a warning and returns -1.
        if (null == timePointStart) {
            if (null == timePointEnd) {
                return (tag == ON_DUTY ? 3 : 11);
            } else {
                return (tag == ON_DUTY ? 2 : 26);
            }
        } else {
            if (null == timePointEnd) {
                return (tag == ON_DUTY ? 25 : 10);
            } else {
                logger.warn("wrong sence,timePointStart->{},timePointEnd->{},tag->{}", timePointStart, timePointEnd, tag);
                return -1;
            }
        }
    }

    public int getPointTypeOfAbsent(Date timePoint, Date cardPointSupposed, int tag) {
        // Compares actual with supposed time by millisecond. On duty: earlier gives 35, later 36,
        // equal 37. Any other tag counts as off duty: earlier gives 40, later 39, equal 38.
        if (tag == ON_DUTY) {
            if (timePoint.getTime() < cardPointSupposed.getTime()) {
                return 35;
            } else if (timePoint.getTime() > cardPointSupposed.getTime()) {
                return 36;
            }
            return 37;
        }
        if (timePoint.getTime() < cardPointSupposed.getTime()) {
            return 40;
        } else if (timePoint.getTime() > cardPointSupposed.getTime()) {
            return 39;
        }
        return 38;
    }


    private void setOtherAttr(TimeBucket.Builder rawTimeBucketBiulder, RawPara para) {
        rawTimeBucketBiulder.roster(para.roster);
        rawTimeBucketBiulder.attMode(para.attMode);
    }

    /**
     * A lighter walk over the same points. Buckets carry only start, end, shift property and
     * position: no bill, relation or sequence state, no merging of same-instant points, no untimed
     * buckets and no afterCalculate.
     */
    public List<TimeBucket> calculateForBillTrial(TieContextStd context, RawPara para) {
        List<TimeBucket.Builder> timeBucketBuilderList = new ArrayList<>(16);
        List<AbstractCardPoint> allTimePoint = getAllTimePoint(context, para, getPairTimeSplitWrappers(para));
        if (allTimePoint.isEmpty()) {
            return Collections.emptyList();
        }
        AbstractCardPoint previousPoint = null;
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT;
        for (AbstractCardPoint cardPoint : allTimePoint) {
            // Same cut rule as calculate: only a change of time opens a bucket, and the shift
            // property advances on every point.
            if (previousPoint != null && !previousPoint.getTimePoint().equals(cardPoint.getTimePoint())) {
                TimeBucket.Builder rawTimeBucketBuilder = TimeBucket.builder()
                        .startTime(WTCDateUtils.toLocalDateTime(previousPoint.getTimePoint()))
                        .endTime(WTCDateUtils.toLocalDateTime(cardPoint.getTimePoint()))
                        .shiftTimeBucketProperty(shiftTimeBucketPropertyEnum)
                        .timeBucketPosition(shiftTimeBucketPropertyEnum.genTimeBucketPosition());
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint, para.roster.getShiftSpec().getOffNonPlan());
                previousPoint = cardPoint;
                timeBucketBuilderList.add(rawTimeBucketBuilder);
            } else {
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint, para.roster.getShiftSpec().getOffNonPlan());
                previousPoint = cardPoint;
            }
        }
        // Uses the generic CleanableBuilder.build instead of buildForRaw and casts each result to
        // TimeBucket.
        return timeBucketBuilderList.stream().map(CleanableBuilder::build).map(TimeBucket.class::cast).collect(Collectors.toList());
    }
}
