/*
 * Turns the previous step's travel time buckets into rounded attendance items, one pair per
 * matched travel rule. The buckets are grouped by the TravelEntry each one matched. Each group's
 * seconds are summed and rounded through the RoundWrapper that the entry points to. Each group
 * then yields an effective item and an item holding the remainder. The single-argument overload
 * feeds in the context's previous-step nodes, and the shift table, item specs, round wrappers and
 * shift spec all come from that context through ContextUtil.
 */
package kd.wtc.wtes.business.executor.rltl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;

public class TravelRoundEvaluator implements TieEvaluatorStd {
    private static final Log logger = LogFactory.getLog(TravelRoundEvaluator.class);
    /**
     * Sentinel compared against the rounded value: when rounding yields exactly this number, no
     * effective item and no remainder item is produced for that rule.
     */
    private static final BigDecimal INVALID = BigDecimal.valueOf(Long.MAX_VALUE);
    private static final int SECOND_IN_MIN = 60;


    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(context);
        // Every bucket's matched rule must be a non-null TravelEntry, because the cast fails on
        // any other type and groupingBy rejects a null key.
        Map<TravelEntry, List<TimeBucketStd>> timeBucketCluster = RawTimeBucket.sorted(dataNodes)
                .getTimeBuckets()
                .stream()
                .collect(Collectors.groupingBy(std -> (TravelEntry) std.getMatchedRule()));
        // The map is empty when no buckets came in; the chain then gets an exclusion carrying a
        // warning with the person and date instead of items.
        if (timeBucketCluster.isEmpty()) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, ResManager.loadKDString("没有需要计算的时间对,attPersonId=%1$s, chainDate=%2$s", "OtCommonEvaluator_0", "wtc-wtes-business", attPersonId, chainDate)));
        }
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        List<AttItemValue> result = new ArrayList<>(timeBucketCluster.size());
        if(logger.isDebugEnabled()){
            logger.debug("舍入第一步数据{}", JSON.toJSON(timeBucketCluster));
        }
        for (Map.Entry<TravelEntry, List<TimeBucketStd>> entry : timeBucketCluster.entrySet()) {
            TravelEntry travelEntry = entry.getKey();
            // Durations are in seconds and summed as int; for example, buckets of 1800 and 2400
            // give 4200.
            int sumValue = entry.getValue()
                    .stream()
                    .map(TimeBucketStd::getDurationOfSecond)
                    .reduce(Integer::sum)
                    .orElse(0);
            BigDecimal effectTime = BigDecimal.valueOf(sumValue);
            // The entry holds only a key into the context's wrapper map; with no wrapper for that
            // key the raw sum stays the effective value, so the remainder item below is 0.
            RoundWrapper roundWrapper = roundWrapperMap.get(travelEntry.getRoundWrapper());
            if(roundWrapper != null){
                AttItemSpec roundSpec = attItemSpecData.getByBidAndDate(travelEntry.getRoundAtt(), chainDate);
                logger.debug("舍入前的值：{}，舍入的项目：{}，班次：{}",effectTime,roundSpec.getId(),shiftSpec.getId());
                // Rounding gets the spec of the item the result is written to and the day's shift
                // spec, so the same seconds can round differently per item or per shift.
                effectTime = RoundRuleService.roundValue(roundWrapper, effectTime, roundSpec, shiftSpec);
            }
            logger.debug("计算规则{};舍入后的值{}",travelEntry.getId(),effectTime);
            if(INVALID.compareTo(effectTime) != 0) {
                AttItemValue effectAttItemValue = AttItemValue.builder().parentDataNodes(context.getDataNodesOfPrevStepExecutor()).attItemInstance(InitHelper.createAttItem(chainDate, effectTime, shiftTableSingle, attItemSpecData.getByBidAndDate(travelEntry.getRoundAtt(), chainDate))).build();
                result.add(effectAttItemValue);
                // The remainder is the raw sum minus the rounded value, booked under the
                // TL_INVALID item; for example, 4200 seconds rounded to 3600 yields 3600 effective
                // and 600 invalid, and a value rounded upward makes it negative.
                AttItemValue invalidAttItemValue = AttItemValue.builder().parentDataNodes(context.getDataNodesOfPrevStepExecutor()).attItemInstance(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(sumValue).subtract(effectTime), shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.TL_INVALID.getBid(),chainDate))).build();
                result.add(invalidAttItemValue);
            }
        }
        // The extension hook receives the items built so far, and its own items are appended after
        // them rather than merged.
        List<AttItemValue> attItemValues = TravelExtHelper.afterExecBusinessTrip(context, result);
        result.addAll(attItemValues);
        return TieDataResultStd.success(result);
    }
}
