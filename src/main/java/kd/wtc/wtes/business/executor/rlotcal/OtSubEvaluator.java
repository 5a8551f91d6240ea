/*
 * Evaluates overtime deduction rules: input time buckets are grouped by their matched rule, and
 * each group is split into a part posted to the invalid-overtime item and the rest, which is
 * posted to the rule's configured attendance items. doEvaluate runs the inherited pre-check first,
 * then sends each group through doSub. doSub picks the config version for chainDate and branches
 * on its sub type: a fixed amount, rest-time handling, an hour threshold, or clock periods. The
 * branches build values with getSubListTime, getSubList, dropUserAttItem and subTimeB. All of them
 * read inherited state: chainDate, shiftTableSingle, attItemSpecData, shiftSpec and context.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataShiftPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * <p>加班扣减规则计算器</p>
 */
public class OtSubEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {
    private static final Log logger = LogFactory.getLog(OtSubEvaluator.class);

    /**
     * Seconds per hour. Hour-based settings such as satisfy, deduct and rest-deduction hours are
     * multiplied by this before being compared with bucket durations, which are in seconds.
     */
    private final static int ONE_HOUR_TO_SECOND = 60 * 60;
    /**
     * Applied twice in the fixed mode, so a fixed amount of 1.5 becomes 1.5 × 60 × 60 = 5400
     * seconds.
     */
    private static final long SECOND_IN_MIN = 60L;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return super.evaluate(context, this);
    }

    /**
     * Turns the grouped buckets into output nodes, collecting them in the inherited
     * tieDataNodeList, and reports them as a success.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result from the shared pre-check ends evaluation with that result, and
        // nothing below runs.
        TieDataResultStd beforeResult = super.beforeEvaluator(context, dataNodes);
        if (beforeResult != null) {
            return beforeResult;
        }
        // Groups are keyed by rule because deduction amounts are worked out over each group's
        // total. Collectors.groupingBy throws if any node's matched rule is null.
        Map<IEntity, List<TieDataNodeStd>> groupByMatchedRule =
                this.tieDataNodeStdList.stream().collect(Collectors.groupingBy(TieDataNodeStd::getMatchedRule));

        for (List<TieDataNodeStd> tieDataNodeStds : groupByMatchedRule.values()) {
            // Each group from groupingBy is non-empty, so doSub can safely read the rule from the
            // group's first bucket.
            List<? extends TieDataNode> attItemValueList = doSub(RawTimeBucket.cast(tieDataNodeStds));
            attItemValueList.removeIf(Objects::isNull);
            // Every produced node, whether an item value or a bucket, is given the whole rule
            // group as its parents.
            attItemValueList.forEach(attItemValue -> attItemValue.setParentDataNodes(tieDataNodeStds));
            this.tieDataNodeList.addAll(attItemValueList);
        }
        return TieDataResultStd.success(this.tieDataNodeList);
    }

    /**
     * Builds the deduction output for one rule group. It reads the sub config and the item id list
     * from the rule of the first bucket, then dispatches on the config's sub type.
     */
    private List<? extends TieDataNode> doSub(List<TimeBucketStd> timeBucketList) {
        OtRuleCalConfig matchedRule = timeBucketList.get(0).getMatchedRule(OtRuleCalConfig.class);
        TimeSeqAvailableBo<OtSubConfig> otSubConfig = matchedRule.getMatchOtRuleCalCompenConfig().getOtSubConfig();
        List<Long> attItemList = getFilterList(matchedRule.getMatchOtRuleCalCompenConfig().getSubPrjSet());
        LinkedList<AttItemValue> result = new LinkedList<>();
        // Without a config version for the chain date, nothing is deducted: each bucket's full
        // duration goes to every configured item.
        if (Objects.isNull(otSubConfig) || Objects.isNull(otSubConfig.getVersionByDate(chainDate))) {
            logger.debug("Objects.isNull(otSubConfig): {}", otSubConfig);
            for (TimeBucketStd timeBucket : timeBucketList) {
                result.addAll(dropUserAttItem(attItemList, timeBucket.getDurationOfSecond(), Collections.singletonList(timeBucket)));
            }
            return result;
        }
        OtSubConfig overtimeSub = otSubConfig.getVersionByDate(chainDate);
        String subType = overtimeSub.getSubType();
        // A null sub type throws here, as Java string switches do. Types other than B, C, D and E
        // return the empty result.
        switch (subType) {
            case "B":
                BigDecimal fixTimes = (overtimeSub.getFixTimes()).multiply(BigDecimal.valueOf(SECOND_IN_MIN));
                BigDecimal subSeconds = fixTimes.multiply(BigDecimal.valueOf(SECOND_IN_MIN));
                return getSubListTime(timeBucketList, attItemList, subSeconds);
            case "C":
                return deductRestTime(overtimeSub, timeBucketList, attItemList);
            case "D":
                // Total seconds of the whole group, or 0 when the group has no buckets.
                int summary = timeBucketList.stream().map(TimeBucketStd::getDurationOfSecond)
                        .reduce(Integer::sum)
                        .orElse(0);

                List<OtDeductSubTimeItem> otDeductSubTimeItemList = overtimeSub.getOtDeductSubTimeItemList();
                // No tiers means no deduction. Calling getSubList with 0 posts each bucket in full
                // to the items, but a zero-length bucket still yields a zero invalid value,
                // because its duration is not above 0.
                if (CollectionUtils.isEmpty(otDeductSubTimeItemList)) {
                    return getSubList(timeBucketList, attItemList, 0);
                }
                // Both branches return, so the first tier alone decides the result. With satisfy
                // hours 4 (14400 s) and a group of 18000 s, deduct hours of 0.5 take 1800 s. A
                // group of 10000 s deducts nothing.
                for (OtDeductSubTimeItem otDeductSubTimeItem : otDeductSubTimeItemList) {
                    int subSec = otDeductSubTimeItem.getSatisfyHours()
                            .multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND))
                            .intValue();
                    if (subSec <= summary) {
                        return getSubListTime(timeBucketList, attItemList,
                                otDeductSubTimeItem.getDeductHours().multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND)));
                    } else {
                        return getSubListTime(timeBucketList, attItemList, BigDecimal.ZERO);
                    }
                }
                break;
            case "E":
                List<OtSubTimeItem> otSubTimeItemList = overtimeSub.getOtSubTimeItemList();
                // A null period list yields no values at all, not even for the items.
                if (otSubTimeItemList == null) {
                    return Lists.newArrayList();
                }
                return subperiod(otSubTimeItemList, timeBucketList, attItemList);
            default:
                return result;
        }
        return result;
    }

    /**
     * Deducts by clock periods. For each bucket, the pieces inside a period become buckets
     * carrying only the invalid item, and the pieces outside every period become buckets carrying
     * the full piece length per item. Buckets without start or end time are posted whole to the
     * items.
     */
    private List<? extends TieDataNode> subperiod(List<OtSubTimeItem> otSubTimeItemList, List<TimeBucketStd> timeBucketList, List<Long> attItemList) {
        List<TieDataNode> res = Lists.newArrayListWithCapacity(otSubTimeItemList.size() * 2);
        for (TimeBucketStd timeBucketStd : timeBucketList) {
            if (timeBucketStd.getStartTime() == null || timeBucketStd.getEndTime() == null) {
                // 缺少起止时间，不扣减
                res.addAll(dropUserAttItem(attItemList, timeBucketStd.getDurationOfSecond(), Collections.singletonList(timeBucketStd)));
                continue;
            }
            // 扣减时段之外的部分
            List<TimeBucket> nointersections = TimeBucketUtil.noIntersection(
                    otSubTimeItemList,
                    timeBucketStd.unwrapAndCopy(),
                    true, new HashMap<>());


            for (OtSubTimeItem item : otSubTimeItemList) {
                // Begin and end are seconds of the day. LocalTime.ofSecondOfDay throws for values
                // outside 0 to 86399.
                LocalTime start = LocalTime.ofSecondOfDay(item.getBeginTime());
                LocalTime end = LocalTime.ofSecondOfDay(item.getEndTime());
                // 减扣的时段
                if (!TimeBucketUtil.hasIntersection(start, end, timeBucketStd)) {
                    continue;
                }
                // Pieces overlapping this period are stamped wholly invalid by invalTimeBucket and
                // kept as time buckets in the result.
                List<TimeBucket> intersectionRes = TimeBucketUtil.intersectionLocalTime(start, end, timeBucketStd, true);
                if (WTCCollections.isNotEmpty(intersectionRes)) {
                    intersectionRes.forEach(this::invalTimeBucket);
                }
                res.addAll(intersectionRes);
            }

            // The outside pieces are given one instance per item, each for the piece's full
            // length.
            subTimeB(nointersections, attItemList);
            res.addAll(nointersections);
        }
        return res;
    }

    /**
     * Sets a bucket's instances to a single invalid-overtime instance covering its whole duration.
     * A null bucket is ignored.
     */
    private void invalTimeBucket(final TimeBucket tb) {
        if (tb == null) {
            return;
        }

        tb.setAttItemInstances(Collections.singletonList(
                InitHelper.createAttItem(chainDate,
                        BigDecimal.valueOf(tb.getDurationOfSecond()),
                        shiftTableSingle,
                        attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)
                )));
    }

    /**
     * Sets each bucket's instances to one per item id, each for the bucket's full duration. With
     * no ids, every bucket gets an empty list.
     */
    private void subTimeB(List<TimeBucket> resList, List<Long> subList) {
        for (TimeBucket tb : resList) {
            tb.setAttItemInstances(
                    subList.stream()
                            .map(sub -> {
                                final BigDecimal intervalInSeconds = BigDecimal.valueOf(tb.getDurationOfSecond());
                                return InitHelper.createAttItem(chainDate,
                                        intervalInSeconds,
                                        shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(sub, chainDate));
                            }).collect(Collectors.toList()));
        }

    }

    /**
     * Deducts based on the shift's break sessions. The selectSub setting picks one of three ways,
     * and all three return buckets or item values for the whole group.
     */
    private List<? extends TieDataNode> deductRestTime(OtSubConfig overtimeSub, List<TimeBucketStd> timeBucketList, List<Long> attItemList) {
        List<TieDataNode> res = Lists.newArrayListWithCapacity(timeBucketList.size() * 2);
        // Only sessions of type BREAK count. A shift with none skips deduction entirely.
        List<ShiftSession> collect = shiftSpec.getShiftSessions().stream().filter(
                item -> item.getOutWorkType() == OutWorkType.BREAK).collect(Collectors.toList());
        if (collect == null || collect.isEmpty()) {
            //班次没有休息 不扣减
            List<TimeBucket> resList = new ArrayList<>();
            timeBucketList.forEach(bucket -> resList.add(bucket.unwrapAndCopy()));
            subTimeB(resList, attItemList);
            return resList;
        }
        // Values other than 1, 2 and 4 fall through to an empty list, and a null value throws.
        switch (overtimeSub.getSelectSub()) {
            case "1":
                // Mode 1 only asks whether any bucket lies on the preset shift period. If one
                // does, desTimes hours come off the group total; for example, 1 becomes 3600 s.
                // Otherwise nothing is deducted.
                boolean hasIntersection = false;
                for (TimeBucketStd timeBucket : timeBucketList) {
                    if (timeBucket.getShiftTimeBucketSeqId().equals(PreDataShiftPeriod.PD_1030_01_01_S)) {
                        hasIntersection = true;
                        break;
                    }
                }
                if (hasIntersection) {
                    BigDecimal deductTime = overtimeSub.getDesTimes().multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND));
                    return getSubListTime(timeBucketList, attItemList, deductTime);
                } else {
                    return getSubListTime(timeBucketList, attItemList, BigDecimal.ZERO);
                }
            case "2":

                for (TimeBucketStd timeBucket : timeBucketList) {
                    // Mode 2 marks every REST bucket wholly invalid and posts every other bucket
                    // in full to each item.
                    if (ShiftTimeBucketPropertyEnum.REST == timeBucket.getShiftTimeBucketProperty()) {
                        TimeBucket copiedBucket = timeBucket.unwrapAndCopy();
                        copiedBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(copiedBucket.getDurationOfSecond()),
                                shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate))));
                        res.add(copiedBucket);
                    } else {
                        TimeBucket tb = timeBucket.unwrapAndCopy();
                        tb.setAttItemInstances(attItemList.stream().map(sub ->
                                InitHelper.createAttItem(
                                        chainDate,
                                        BigDecimal.valueOf(tb.getDurationOfSecond()),
                                        shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(sub, chainDate))).collect(Collectors.toList()));
                        res.add(tb);
                    }

                }
                return res;
            case "4":
                // Mode 4 reads the overtime bill buckets from the inherited context and matches
                // each bucket to its bill by id.
                AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);

                for (TimeBucketStd timeBucket : timeBucketList) {
                    long otBillId = timeBucket.getAttendanceBillTag().getOtBillId();
                    AttBillTimeBucket attBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(otBillId);
                    // A REST bucket is invalidated only when its bill is found and the bill's time
                    // range covers the bucket's range. Every other case falls through to the full
                    // item posting below.
                    if (attBillTimeBucket != null) {
                        if (ShiftTimeBucketPropertyEnum.REST == timeBucket.getShiftTimeBucketProperty()
                                //判断时间范围是否相等和包含
                                && TimeBucketUtil.contain(attBillTimeBucket.getStartTime(), attBillTimeBucket.getEndTime(), timeBucket.getStartTime(), timeBucket.getEndTime())) {
                            TimeBucket copiedBucket = timeBucket.unwrapAndCopy();
                            copiedBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(copiedBucket.getDurationOfSecond()),
                                    shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate))));
                            res.add(copiedBucket);
                            continue;
                        }
                    }
                    TimeBucket tb = timeBucket.unwrapAndCopy();
                    tb.setAttItemInstances(attItemList.stream().map(sub ->
                            InitHelper.createAttItem(
                                    chainDate,
                                    BigDecimal.valueOf(tb.getDurationOfSecond()),
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(sub, chainDate))).collect(Collectors.toList()));
                    res.add(tb);
                }
                return res;
        }
        return res;
    }

    /**
     * Deducts a total amount from the group as a whole rather than bucket by bucket. At most one
     * invalid value is produced, plus one remainder value per item, and all of them list every
     * bucket as parent. For example, buckets of 3600 s and 5400 s with an 1800 s deduction give
     * invalid 1800 and 7200 for each item.
     */
    private List<AttItemValue> getSubListTime(List<TimeBucketStd> timeBucketList, List<Long> subList, BigDecimal subSeconds) {
        List<AttItemValue> subBucket = new LinkedList<>();
        int duration = 0;
        for (TimeBucketStd tb : timeBucketList) {
            duration += tb.getDurationOfSecond();
        }
        // Capping keeps the remainder from going negative. A 10000 s deduction on 9000 s gives
        // 9000 invalid and 0 for each item.
        subSeconds = subSeconds.min(BigDecimal.valueOf(duration));
        // A zero deduction creates no invalid value, only the item values.
        if (subSeconds.compareTo(BigDecimal.ZERO) > 0) {
            subBucket.add(AttItemValue.builder().attItemInstance(InitHelper.createAttItem(chainDate, subSeconds,
                    shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                    .parentDataNodes(timeBucketList.stream()
                            .map(TieDataNodeStd.class::cast)
                            .collect(Collectors.toList()))
                    .matchedRule(timeBucketList.get(0).getMatchedRule())
                    .evaluationRule(timeBucketList.get(0).getEvaluationRule())
                    .build());
        }
        // Every item receives the same remainder; the time is not split between items.
        for (Long id : subList) {
            AttItemInstance item = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(duration).subtract(subSeconds),
                    shiftTableSingle, attItemSpecData.getByBidAndDate(id, chainDate));

            subBucket.add(AttItemValue.builder().attItemInstance(item)
                    .matchedRule(timeBucketList.get(0).getMatchedRule())
                    .evaluationRule(timeBucketList.get(0).getEvaluationRule())
                    .parentDataNodes(timeBucketList.stream()
                            .map(TieDataNodeStd.class::cast)
                            .collect(Collectors.toList()))
                    .build());
        }
        return subBucket;
    }

    /**
     * Consumes the deduction bucket by bucket in list order, with parents set per bucket. Example:
     * deducting 3000 s from buckets of 1800 s and 3600 s makes the first bucket invalid 1800, then
     * makes 1200 of the second invalid and posts 2400 to each item.
     */
    private List<AttItemValue> getSubList(List<TimeBucketStd> timeBucketList, List<Long> subList, int subSeconds) {
        List<AttItemValue> subBucket = new LinkedList<>();
        for (TimeBucketStd timeBucket : timeBucketList) {
            int duration = timeBucket.getDurationOfSecond();
            // A bucket no longer than what is left is consumed entirely as invalid and produces no
            // item values.
            if (duration <= subSeconds) {
                subBucket.add(AttItemValue.builder().attItemInstance(
                        InitHelper.createAttItem(chainDate, BigDecimal.valueOf(duration),
                                shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                        .parentDataNodes(Collections.singletonList(timeBucket))
                        .matchedRule(timeBucket.getMatchedRule())
                        .evaluationRule(timeBucket.getEvaluationRule())
                        .build());
                subSeconds -= duration;
                continue;
            }

            if (subSeconds != 0) {
                subBucket.add(AttItemValue.builder()
                        .attItemInstance(
                                InitHelper.createAttItem(chainDate, BigDecimal.valueOf(subSeconds),
                                        shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                        .parentDataNodes(Collections.singletonList(timeBucket))
                        .matchedRule(timeBucket.getMatchedRule())
                        .evaluationRule(timeBucket.getEvaluationRule())
                        .build());
            }

            // Once a bucket absorbs the rest of the deduction, the remaining amount is 0, so later
            // buckets go to the items in full.
            duration -= subSeconds;
            subSeconds = 0;

            subBucket.addAll(dropUserAttItem(subList, duration, Collections.singletonList(timeBucket)));
        }

        return subBucket;
    }

    /**
     * Builds one value per item id, each worth the given seconds, taking its matched and
     * evaluation rule from the first parent. No ids gives an empty list. An empty parent list
     * throws as soon as there is any id.
     */
    private List<AttItemValue> dropUserAttItem(List<Long> subList, int seconds, List<TimeBucketStd> parentDateNodes) {
        List<AttItemValue> attItemInstanceList = new LinkedList<>();
        for (Long id : subList) {
            AttItemInstance item = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(seconds),
                    shiftTableSingle, attItemSpecData.getByBidAndDate(id, chainDate));
            attItemInstanceList.add(AttItemValue.builder().attItemInstance(item)
                    .matchedRule(parentDateNodes.get(0).getMatchedRule())
                    .evaluationRule(parentDateNodes.get(0).getEvaluationRule())
                    .parentDataNodes(parentDateNodes.stream()
                            .map(TieDataNodeStd.class::cast)
                            .collect(Collectors.toList()))
                    .build());
        }
        return attItemInstanceList;
    }
}
