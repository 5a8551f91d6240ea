/*
 * Sums overtime seconds per matched overtime rule, rounds each sum and turns the outcome into
 * attendance item values. The two-argument doEvaluate first runs beforeEvaluator, then flattens
 * every attendance item instance of every data node into an AttItem and groups these by rule. It
 * merges each group into result-item and invalid-overtime values and attaches that rule's data
 * nodes as parents. Finally it appends whatever the overtime extension plugin adds. Context, node
 * list, person id, chain date, rule config and item spec data are fields inherited from
 * OtCommonEvaluator.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;

public class OtRoundEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {
    private static final Log logger = LogFactory.getLog(OtCommonEvaluator.class);

    /**
     * Hands this evaluator to the inherited evaluate method rather than doing the work itself.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return super.evaluate(context, this);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        // Any non-null result from beforeEvaluator is returned unchanged, and the whole merge and
        // round below is skipped.
        TieDataResultStd tieDataNodeTieDataResult = beforeEvaluator(context, dataNodes);
        if (tieDataNodeTieDataResult != null) {
            return tieDataNodeTieDataResult;
        }

        // 归集处理
        // 1. 合并同抬头的算薪项目
        // 2. 区间取整处理
        // 3. 生成AttItemValue对象

        // 按匹配的抬头分组
        Map<IEntity, List<TieDataNodeStd>> groupByMatchedRule =
            tieDataNodeStdList.stream().collect(Collectors.groupingBy(TieDataNodeStd::getMatchedRule));

        logger.debug("attPersonId={},chainDate={}", attPersonId, chainDate);

        // The nodes grouped above by matched rule become the parent lists at the parent-setting
        // step below. Collectors.groupingBy throws NullPointerException if any node's matched rule
        // is null.
        List<AttItem> allAttItems = new ArrayList<>();
        // Each attendance item instance becomes its own AttItem. A node with three instances adds
        // three entries that share its matched rule and evaluation rule.
        for (TieDataNodeStd std : tieDataNodeStdList) {
            allAttItems.addAll(std.getAttItemInstances().stream()
                .map(attItemInstance -> new AttItem(attItemInstance.getSecondDecimal(), std.getMatchedRule(),
                    std.getEvaluationRule()))
                .collect(Collectors.toList()));
        }

        // Keys come from the same getMatchedRule calls as groupByMatchedRule, so each key here
        // also exists there. A node with no instances adds no AttItem and gets no value of its
        // own.
        Map<IEntity, List<AttItem>> itemsByRule = allAttItems.stream().collect(Collectors.groupingBy(AttItem::getRule));

        List<AttItemValue> allAttItemVal = new ArrayList<>(10);
        for (Map.Entry<IEntity, List<AttItem>> asEntry : itemsByRule.entrySet()) {
            List<AttItemValue> attItemValueList = mergeAttItemValueStdToAttItem(asEntry.getKey(), asEntry.getValue());
            // 置父节点
            for (AttItemValue itemValue : attItemValueList) {
                // Every value from one rule, including the invalid-overtime value, gets the same
                // list of source nodes as parents.
                itemValue.setParentDataNodes(groupByMatchedRule.get(asEntry.getKey()));
            }
            allAttItemVal.addAll(attItemValueList);
        }
        // after plugin
        List<AttItemValue> attItemValues = OtExtHelper.afterExecOvertime(context, allAttItemVal, ruleConfig);
        allAttItemVal.addAll(attItemValues);

        return TieDataResultStd.success(allAttItemVal);
    }

    /**
     * 归集分组后的项目,进行区间求和取整
     */
    private List<AttItemValue> mergeAttItemValueStdToAttItem(IEntity rul, List<AttItem> attItems) {
        // The rule key must be an OtRuleCalConfig; any other IEntity fails this cast with
        // ClassCastException.
        OtRuleCalConfig otRuleCalConfig = (OtRuleCalConfig)rul;
        BigDecimal roundSecResult;
        BigDecimal totalDeductionSecResult = BigDecimal.ZERO;
        BigDecimal totalSec = BigDecimal.ZERO;

        for (AttItem attItem : attItems) {
            totalSec = totalSec.add(attItem.getSeconds());
        }

        // A null or zero rounding rule id means no rounding. The full total goes to the result
        // items, and the deduction stays zero, so no invalid-overtime item is made.
        Long roundRule = otRuleCalConfig.getMatchOtRuleCalCompenConfig().getBfroundingRule();
        if (roundRule != null && !roundRule.equals(0L)) {
            List<AttItemSpec> specs =
                genAttItemSpec(otRuleCalConfig.getMatchOtRuleCalCompenConfig().getResultPrjSet());
            // Without a result item spec, this rule's seconds produce no value at all, not even an
            // invalid-overtime one.
            if (WTCCollections.isEmpty(specs)) {
                logger.debug("otRuleCalConfig.getResultPrjSet():{}",
                    otRuleCalConfig.getMatchOtRuleCalCompenConfig().getResultPrjSet());
                return Lists.newArrayList();
            }

            // Only the first spec is used as the rounding reference, even when several result
            // items are configured.
            AttItemSpec roundSpec = specs.get(0);

            // 获取取整规则
            Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(context);
            RoundWrapper roundWrapper =
                roundWrapperMap.get(otRuleCalConfig.getMatchOtRuleCalCompenConfig().getBfroundingRule());

            roundSecResult = RoundRuleService.roundValue(roundWrapper, totalSec, roundSpec, ContextUtil.getShiftSpec(context));

            logger.debug("attPersonId={},chainDate={}, totalSec={}, roundSecResult={}", attPersonId, chainDate, totalSec,
                roundSecResult);

            // The remainder is total minus rounded, for example 5400 rounded to 3600 leaves 1800.
            // If rounding goes up, for example 3000 to 3600, the remainder is -600, which is also
            // non-zero and is recorded.
            totalDeductionSecResult = totalSec.subtract(roundSecResult);
        } else {
            roundSecResult = totalSec;
        }
        // 取整后时长挂到结果项目
        List<AttItemInstance> attItemInstances =
                genAttItemInstances(otRuleCalConfig.getMatchOtRuleCalCompenConfig().getResultPrjSet(), roundSecResult);

        // 取整剩余时长放到无效加班项目中
        if (totalDeductionSecResult.compareTo(BigDecimal.ZERO) != 0) {
            // The nonzero remainder becomes an instance of the invalid-overtime item, so rounded
            // plus invalid seconds always equal the group's unrounded total.
            List<AttItemInstance> invalidAttItemInstances =
                genAttItemInstances(Lists.newArrayList(OverworkAttendanceEnum.OT_INVALID.getBid()),
                    totalDeductionSecResult);
            attItemInstances.addAll(invalidAttItemInstances);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("attPersonId={},chainDate={}, ", attPersonId, chainDate);
        }

        // Each value takes the evaluation rule of the group's first AttItem. groupingBy never
        // creates an empty group, so get(0) is safe here.
        return attItemInstances.stream()
            .map(attItemInstance -> AttItemValue.builder().evaluationRule(attItems.get(0).geteRuleModel())
                .attItemInstance(attItemInstance).build())
            .collect(Collectors.toList());
    }

    /**
     * Looks up the spec of each id kept by getFilterList as of the chain date, keeping the
     * filtered order. The first entry is what the rounding step uses.
     */
    private List<AttItemSpec> genAttItemSpec(Collection<Long> attItemList) {
        List<AttItemSpec> specs = new ArrayList<>(10);
        List<Long> dropAttItemIds = getFilterList(attItemList);
        for (Long dropAttItemId : dropAttItemIds) {
            specs.add(attItemSpecData.getByBidAndDate(dropAttItemId, chainDate));
        }
        return specs;
    }

    /**
     * Pairs one instance's seconds with its node's matched rule and evaluation rule, so that the
     * flattened instances can be grouped by rule and summed.
     */
    static class AttItem {
        BigDecimal seconds;
        private IEntity rule;
        private EvaluationRuleModel eRuleModel;

        public AttItem(BigDecimal seconds, IEntity rule, EvaluationRuleModel eRuleModel) {
            this.seconds = seconds;
            this.rule = rule;
            this.eRuleModel = eRuleModel;
        }

        public BigDecimal getSeconds() {
            return seconds;
        }

        public void setSeconds(BigDecimal seconds) {
            this.seconds = seconds;
        }

        public IEntity getRule() {
            return rule;
        }

        public void setRule(IEntity rule) {
            this.rule = rule;
        }

        public EvaluationRuleModel geteRuleModel() {
            return eRuleModel;
        }

        public void seteRuleModel(EvaluationRuleModel eRuleModel) {
            this.eRuleModel = eRuleModel;
        }
    }
}
