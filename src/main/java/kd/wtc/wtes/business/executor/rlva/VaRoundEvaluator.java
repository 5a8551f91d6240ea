/*
 * Rounds leave durations for one person and chain date, as one evaluator step in a chain. The
 * one-argument entry returns an INFO exclusion when VaCalHelper.checkEmpty reports no leave data;
 * otherwise it passes the previous step's data nodes to the two-argument entry. That entry reads
 * the shift, the attendance file, the round wrappers and the item specs from the context, and goes
 * on only when the file has a leave package for the chain date. dealRound groups the nodes by
 * matched leave rule, totals each group's seconds, and emits either plain copies of the items or
 * one rounded item plus a rounding-difference item.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;
import kd.wtc.wtes.common.util.CollectionUtils;

public class VaRoundEvaluator implements TieEvaluatorStd {
    private static final Log log = LogFactory.getLog(VaRoundEvaluator.class);


    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        log.debug("进入休假舍入规则计算逻辑{}", context.getRawTimeBuckets().size());
        // When the check is true, the previous step's nodes are never read.
        if (VaCalHelper.checkEmpty(context)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }


    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A null or empty node list ends the step with the same INFO exclusion as a missing leave
        // package.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // The package is used only as a presence check. Without one for the chain date, existing
        // nodes still end in exclusion rather than being rounded.
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        if (attVaPackage != null) {
        	if(log.isDebugEnabled()) {
        		log.debug("休假舍入规则计算逻辑,入参时间对{},核算人{},核算时间{}", dataNodes.toString(), attPersonId, chainDate);
        	}
        	List<TieDataNode> timeBuckets = dealRound(chainDate, dataNodes, roundWrapperMap, attItemSpecData, shiftSpec);
        	if(log.isDebugEnabled()) {
        		log.debug("休假舍入规则计算逻辑结束，返回时间对{},核算人{},核算时间{}", timeBuckets.toString(), attPersonId, chainDate);
        	}
        	return TieDataResultStd.success(timeBuckets);
        }
        return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
    }


    public List<TieDataNode> dealRound(LocalDate chainDate, List<TieDataNodeStd> rawTimeBucket, Map<Long, RoundWrapper> roundWrapperMap, AttItemSpecData attItemSpecData, ShiftSpec shiftSpec) {
        List<TieDataNode> result = Lists.newArrayListWithExpectedSize(16);
        // 按照匹配的休假计算规则分组
        Map<VaCalculateRule, List<TieDataNodeStd>> ruleTimeBucket = new HashMap<>(16);
        // HashMap accepts a null key, so nodes with no matched VaCalculateRule form their own
        // group here.
        rawTimeBucket.forEach(std -> ruleTimeBucket.computeIfAbsent(std.getMatchedRule(VaCalculateRule.class), k -> new ArrayList<>()).add(std));
        if(log.isDebugEnabled()) {
        	log.debug("舍入规则处理开始,舍入规则分组的时间对={}",ruleTimeBucket.size());
        }
        // The map can be empty only when the input list was empty, because each node lands in some
        // group.
        if (CollectionUtils.isEmpty(ruleTimeBucket)) {
            return result;
        }
        //舍入计算
        for (Map.Entry<VaCalculateRule, List<TieDataNodeStd>> entry : ruleTimeBucket.entrySet()) {
            VaCalculateRule vaCalculateRule = entry.getKey();
            List<TieDataNodeStd> byBillId = entry.getValue();
            // The total covers every item instance of every node in the group. For example, nodes
            // holding 1800 and 3600 seconds give 5400.
            BigDecimal sumSeconds = BigDecimal.ZERO;
            for (TieDataNodeStd timeBucketStd : byBillId) {
                List<AttItemInstance> attItemInstances = timeBucketStd.getAttItemInstances();
                sumSeconds = sumSeconds.add(attItemInstances.stream().map(AttItemInstance::getSecondDecimal).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
            }
            // The null-rule group emits nothing, so those nodes drop out of the result. Its summed
            // seconds are discarded.
            if (vaCalculateRule != null) {
                RoundWrapper roundWrapper = roundWrapperMap.get(vaCalculateRule.getRoundRuleId());
                // With no round wrapper for the rule's round-rule id, each item is copied item by
                // item with its original seconds and days. The group total is not used.
                if (roundWrapper == null) {
                    //没舍入规则 返回原对
                    for (TieDataNodeStd timeBucketStd : byBillId) {
                        List<AttItemInstance> attItemInstances = timeBucketStd.getAttItemInstances();
                        for (AttItemInstance attItemInstance : attItemInstances) {
                            AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
                            AttItemInstance newItemInstance = new AttItemInstance(attItemSpec, attItemInstance.getSecondDecimal(), attItemInstance.getDay(), attItemInstance.getSecondDecimal(), null);
                            // The copy's evaluation rule points at the leave rule under
                            // "wtp_varule", not at a round rule.
                            EvaluationRuleModel evaluationRule = EvaluationRuleModel.of(entry.getKey().getId(), "wtp_varule");
                            // Every copy lists the whole group as its parents, not only the node
                            // it came from.
                            AttItemValue roundedCopy = AttItemValue.builder()
                                    .parentDataNodes(new ArrayList<>(entry.getValue()))
                                    .attItemInstance(newItemInstance)
                                    .matchedRule(entry.getKey())
                                    .evaluationRule(evaluationRule)
                                    .build();
                            result.add(roundedCopy);
                        }
                    }
                    continue;
                }
                // The rounded value is booked to the item spec named by the rule's round item id
                // as of the chain date. This may differ from the spec of the source items.
                AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(vaCalculateRule.getRoundAttId(), chainDate);
                BigDecimal roundSeconds = RoundRuleService.roundValue(roundWrapper, sumSeconds, attItemSpec, shiftSpec);
                // Days come from the rounded seconds through the shift, so both units stay
                // consistent with one another.
                BigDecimal roundDays = shiftSpec.secondsToDays(roundSeconds);
                AttItemInstance newItemInstance = new AttItemInstance(attItemSpec, roundSeconds, roundDays, roundSeconds, null);
                EvaluationRuleModel evaluationRule = EvaluationRuleModel.of(vaCalculateRule.getRoundRuleId(), "wtbd_roundrule");
                // Exactly one rounded item replaces the whole group. Its parents are all of the
                // group's nodes.
                AttItemValue attItemValue = AttItemValue.builder().parentDataNodes(new ArrayList<>(entry.getValue())).attItemInstance(newItemInstance).matchedRule(entry.getKey()).evaluationRule(evaluationRule).build();
                result.add(attItemValue);
                //补充一个舍入差异项，值为实际时长-舍入后时长的差值。
                BigDecimal roundedValueSeconds = sumSeconds.subtract(roundSeconds);
                BigDecimal roundedValueDays = shiftSpec.secondsToDays(roundedValueSeconds);
                // When rounding changed nothing, no difference item is added. The days value
                // computed above is then unused.
                if (roundedValueSeconds.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                // The difference item always uses the fixed VA_ROUNDED_DIFF item spec, whatever
                // the group's rule.
                AttItemSpec roundedAttItemSpec = attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.VA_ROUNDED_DIFF.getBid(), chainDate);
                AttItemInstance roundedItemInstance = new AttItemInstance(roundedAttItemSpec, roundedValueSeconds, roundedValueDays, roundedValueSeconds, null);
                // The difference item shares the rounded item's round-rule evaluation model, so
                // both trace back to the same round rule.
                AttItemValue roundedCopy = AttItemValue.builder()
                        .parentDataNodes(new ArrayList<>(entry.getValue()))
                        .attItemInstance(roundedItemInstance)
                        .matchedRule(entry.getKey())
                        .evaluationRule(evaluationRule)
                        .build();
                result.add(roundedCopy);
            }
        }
        log.debug("舍入规则处理结束....");
        // The order follows HashMap iteration over the groups, not the order of the input nodes.
        return result;
    }

    
}
