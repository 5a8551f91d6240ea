/*
 * Splits overtime time buckets around a start point, which is the real end of the last shift plus
 * the rule's originalconf hours. Time after the shift end but before that point gets the invalid
 * overtime item, and the rest gets the rule's calculation items. doEvaluate(context) goes through
 * the inherited evaluate, which calls doEvaluate(context, nodes). That method runs
 * beforeEvaluator, unwraps the buckets of the filtered nodes and groups those with a matched rule
 * by that rule. It then picks a case for each bucket based on where it starts and ends relative to
 * the shift end and the start point. Every resulting piece is appended to the inherited
 * tieDataNodeList, which is returned as a success.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * 扣减计算器
 */
public class OtDeductEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {

    private static final Log logger = LogFactory.getLog(OtCompensationEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // The base method returns its fixed exclusion when the previous step produced no nodes;
        // otherwise it calls back into the two-argument doEvaluate below.
        return super.evaluate(context, this);
    }

    /**
     * 加班扣减异常计算
     *
     * @param context  命令上下文
     * @param dataNodes 上一步处理结果的节点
     * @return 计算结果
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result is an exclusion to return at once; on success, this call has also set
        // chainDate, shiftSpec, attItemSpecData and the filtered node list used below.
        TieDataResultStd preResult = beforeEvaluator(context, dataNodes);
        if (preResult != null) {
            return preResult;
        }

        // Each bucket from the filtered nodes is unwrapped, and the result is given the source
        // bucket as its only parent node.
        List<TimeBucket> timeBucketList = RawTimeBucket.sorted(tieDataNodeStdList).getTimeBuckets().stream()
                .map(std -> {
                    TimeBucket copy = std.unwrapAndCopy();
                    copy.setParentDataNodes(Collections.singletonList(std));
                    return copy;
                }).collect(Collectors.toList());

        // These groups are built from the unfiltered input nodes, and they become the parents of
        // the split pieces, so nodes removed by beforeEvaluator's filter can still appear as
        // parents.
        List<TieDataNodeStd> matchedDataNodes = dataNodes.stream().filter(item -> item.getMatchedRule() != null).collect(Collectors.toList());
        Map<IEntity, List<TieDataNodeStd>> groupByRules = matchedDataNodes.stream().collect(Collectors.groupingBy(TieDataNodeStd::getMatchedRule));
        //只处理有规则的时段并且按规则进行分组
        timeBucketList = timeBucketList.stream().filter(item -> item.getMatchedRule() != null).collect(Collectors.toList());
        // Buckets without a rule were removed just above and produce no output; removing them
        // first also matters because Collectors.groupingBy throws on a null key.
        Map<IEntity, List<TimeBucket>> groupByRule = timeBucketList.stream().collect(Collectors.groupingBy(TimeBucket::getMatchedRule));

        // This local variable shadows the inherited field and is fetched from the context again in
        // the same way.
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        logger.debug("加班起算计算timeBucketList：{}，shiftTableSingle:{},shiftSpec：{}",timeBucketList,shiftTableSingle,shiftSpec);
        for (Map.Entry<IEntity, List<TimeBucket>> entry : groupByRule.entrySet()) {

            // Keys are declared as IEntity, but this code expects every matched rule to be an
            // OtRuleCalConfig.
            OtRuleCalConfig ruleConfig = (OtRuleCalConfig) entry.getKey();

            BigDecimal originalConf = ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalconf();
            // The configured hours become seconds; for example, 1.5 becomes 5400.
            BigDecimal oriConfSecond = originalConf.multiply(BigDecimal.valueOf(3600));
            for (TimeBucket timeBucket : entry.getValue()) {
                LocalDateTime timeBucketStart = timeBucket.getStartTime();
                LocalDateTime timeBucketEnd = timeBucket.getEndTime();

                //休息日且不按排班计算时不用计算起算时间段
                if(timeBucketStart != null && !(shiftSpec.isOff() && shiftSpec.getOffNonPlan())) {
                    // intValue drops any fraction of a second. For example, a shift ending at
                    // 18:00 with originalconf 1 gives a start point of 19:00, and the example
                    // times below assume these values.
                    LocalDateTime realLastShiftTime = shiftSpec.getRealLastShiftTime(chainDate);
                    LocalDateTime startPointTime = realLastShiftTime.plusSeconds(oriConfSecond.intValue());
                    //加班开始时间在下班时间与起算时间之间
                    if (timeBucketStart.compareTo(realLastShiftTime) >= 0 && timeBucketStart.compareTo(startPointTime) < 0) {
                        //整段都在起算时间之前，全部记为无效
                        if (timeBucketEnd.compareTo(startPointTime) <= 0) {
                            // A bucket from 18:10 to 18:50 lies wholly before 19:00, so all 2400 s
                            // become one invalid item; the bucket keeps its own parent node.
                            timeBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                                    BigDecimal.valueOf(Duration.between(timeBucketStart, timeBucketEnd).getSeconds()),
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid().longValue(), chainDate))));
                            tieDataNodeList.add(timeBucket);
                        } else {
                            // A bucket from 18:30 to 20:00 splits into two pieces. The clone is
                            // taken before the start is moved, so it keeps 18:30, ends at 19:00
                            // and carries 1800 s of the invalid item. The original becomes 19:00
                            // to 20:00 with 3600 s per calculation item.
                            TimeBucket deductTimeBucket = timeBucket.clone();
                            deductTimeBucket.setEndTime(startPointTime);
                            deductTimeBucket.setParentDataNodes(groupByRules.get(entry.getKey()));
                            deductTimeBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                                    BigDecimal.valueOf(Duration.between(timeBucketStart, startPointTime).getSeconds()),
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid().longValue(), chainDate))));
                            tieDataNodeList.add(deductTimeBucket);
                            timeBucket.setStartTime(startPointTime);
                            // The new start comes from the rule, not from a punch, so its source
                            // is cleared.
                            timeBucket.setStartTimePointSource(SourceCode.NONE);
                            // If no calculation item is effective on this date, the bucket gets an
                            // empty instance list but is still added.
                            List<AttItemInstance> attItemInstances = getFilterList(ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalCalPrjSet()).stream().map(itemId ->
                                            InitHelper.createAttItem(chainDate,
                                                    BigDecimal.valueOf(Duration.between(startPointTime, timeBucketEnd).getSeconds()),
                                                    shiftTableSingle,
                                                    attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate))
                            ).collect(Collectors.toList());
                            timeBucket.setAttItemInstances(attItemInstances);
                            tieDataNodeList.add(timeBucket);
                        }
                    }
                    //加班跨越下班时间
                    else if (timeBucketStart.compareTo(realLastShiftTime) < 0 && timeBucketEnd.compareTo(realLastShiftTime) > 0) {
                        // A bucket from 17:30 to 20:00 crosses the 18:00 shift end. It is trimmed
                        // to 17:30 to 18:00, and that part carries 1800 s per calculation item.
                        List<AttItemInstance> attItemInstances = getFilterList(ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalCalPrjSet()).stream().map(itemId ->
                                InitHelper.createAttItem(chainDate,
                                        BigDecimal.valueOf(Duration.between(timeBucketStart, realLastShiftTime).getSeconds()),
                                        shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate))
                        ).collect(Collectors.toList());
                        timeBucket.setAttItemInstances(attItemInstances);
                        timeBucket.setEndTime(realLastShiftTime);
                        timeBucket.setEndTimePointSource(SourceCode.NONE);
                        tieDataNodeList.add(timeBucket);

                        // The clones below are made from the already trimmed bucket, so each one
                        // sets its own start and end. With a start point of 19:00 before the end
                        // at 20:00, the bucket yields an invalid piece from 18:00 to 19:00 (3600
                        // s) and a calculation piece from 19:00 to 20:00 (3600 s).
                        if(startPointTime.compareTo(timeBucketEnd) < 0) {
                            TimeBucket deductTimeBucket = timeBucket.clone();
                            deductTimeBucket.setStartTime(realLastShiftTime);
                            deductTimeBucket.setEndTime(startPointTime);
                            deductTimeBucket.setParentDataNodes(groupByRules.get(entry.getKey()));
                            deductTimeBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                                    BigDecimal.valueOf(Duration.between(realLastShiftTime, startPointTime).getSeconds()),
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid().longValue(), chainDate))));
                            tieDataNodeList.add(deductTimeBucket);
                            TimeBucket startTimeBucket = timeBucket.clone();
                            startTimeBucket.setStartTime(startPointTime);
                            startTimeBucket.setEndTime(timeBucketEnd);
                            startTimeBucket.setParentDataNodes(groupByRules.get(entry.getKey()));
                            List<AttItemInstance> startAttItemInstances = getFilterList(ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalCalPrjSet()).stream().map(itemId ->
                                            InitHelper.createAttItem(chainDate,
                                                    BigDecimal.valueOf(Duration.between(startPointTime, timeBucketEnd).getSeconds()),
                                                    shiftTableSingle,
                                                    attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate))
                            ).collect(Collectors.toList());
                            startTimeBucket.setAttItemInstances(startAttItemInstances);
                            tieDataNodeList.add(startTimeBucket);
                        } else {
                            // A bucket from 17:30 to 18:40 never reaches 19:00, so the part from
                            // 18:00 to 18:40 becomes 2400 s of the invalid item.
                            TimeBucket deductTimeBucket = timeBucket.clone();
                            deductTimeBucket.setStartTime(realLastShiftTime);
                            deductTimeBucket.setEndTime(timeBucketEnd);
                            deductTimeBucket.setParentDataNodes(groupByRules.get(entry.getKey()));
                            deductTimeBucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                                    BigDecimal.valueOf(Duration.between(realLastShiftTime, timeBucketEnd).getSeconds()),
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid().longValue(), chainDate))));
                            tieDataNodeList.add(deductTimeBucket);
                        }
                    } else {
                        // This case covers buckets that start at or after the start point, and
                        // buckets that end at or before the shift end. For example, 19:30 to 21:00
                        // keeps its full 5400 s as calculation items, and its parents are reset to
                        // the rule's node group.
                        List<AttItemInstance> attItemInstances = getFilterList(ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalCalPrjSet()).stream().map(itemId ->
                                InitHelper.createAttItem(chainDate,
                                        BigDecimal.valueOf(Duration.between(timeBucketStart, timeBucketEnd).getSeconds()),
                                        shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate))
                        ).collect(Collectors.toList());
                        timeBucket.setAttItemInstances(attItemInstances);
                        timeBucket.setParentDataNodes(groupByRules.get(entry.getKey()));
                        tieDataNodeList.add(timeBucket);
                    }
                }
                else{
                    // When the start is null, or the day is an off day flagged offNonPlan, there
                    // is no start point and no invalid piece. The bucket's full duration goes to
                    // the calculation items, and its original parent is kept.
                    List<AttItemInstance> attItemInstances = getFilterList(ruleConfig.getMatchOtRuleCalCompenConfig().getOriginalCalPrjSet()).stream().map(itemId ->
                            InitHelper.createAttItem(chainDate,
                                            BigDecimal.valueOf(timeBucket.getDurationOfSecond()),
                                            shiftTableSingle,
                                            attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate))
                            ).collect(Collectors.toList());
                    timeBucket.setAttItemInstances(attItemInstances);
                    tieDataNodeList.add(timeBucket);
                }
            }
        }
        // Pieces are ordered by rule group in the iteration order of the grouping map, and within
        // a group in bucket order.
        return TieDataResultStd.success(tieDataNodeList);
    }
}
