/*
 * Turns the attendance-item values from the previous step into leave deduction results. Only
 * values that carry a matched VaCalculateRule and whose item spec is not the leave
 * rounded-difference spec are used. Each one becomes a new item: its spec is looked up from the
 * rule's result id, and it copies the source's item value, day and second decimal. It records the
 * rule id under "wtp_varule" and keeps the source node as its parent. VaExtHelper then passes
 * these results to the leave extension plugin, and anything the plugin returns is appended before
 * the success result is built.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 假期抵扣评估器
 */
public class VaDeductEvaluator implements TieEvaluatorStd {
    private final static Log LOG = LogFactory.getLog(VaDeductEvaluator.class);

    /**
     * 处理评估
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        LOG.debug("进入休假抵扣计算逻辑{}", context.getRawTimeBuckets().size());
        // When VaCalHelper reports the context empty, the step ends with an info-level exclusion
        // and the previous step's nodes are never read.
        if (VaCalHelper.checkEmpty(context)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaDeductEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        List<TieDataNodeStd> attStd = context.getDataNodesOfPrevStepExecutor();
        return doEvaluate(context, attStd);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Callers of this overload must pass a non-empty list; a null or empty list gives the same
        // "no leave time pairs" exclusion as the one-argument entry point.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaDeductEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        // Every node from the previous step is expected to be an AttItemValueStd; any other node
        // type makes this cast throw ClassCastException.
        List<AttItemValueStd> attStd = dataNodes.stream().map(AttItemValueStd.class::cast).collect(Collectors.toList());

        List<AttItemValue> result = new LinkedList<>();
        LocalDate chainDate = context.getChainDate();
        //保留匹配了休假规则且不是休假尾差的考勤项目
        List<AttItemValueStd> dropResultStdList = attStd.stream().filter(attItem -> {
            VaCalculateRule vaCalculateRule = attItem.getMatchedRule(VaCalculateRule.class);
            // The rounded-difference spec is looked up by its business id on the chain date.
            // Objects.equals also covers a lookup that finds nothing: a null spec then only
            // excludes items whose own spec is null.
            return vaCalculateRule != null && !Objects.equals(ContextUtil.getAttItemSpecData(context)
                            .getByBidAndDate(OverworkAttendanceEnum.VA_ROUNDED_DIFF.getBid(), chainDate),
                    attItem.getAttItemInstance().getAttItemSpec());
        }).collect(Collectors.toList());
        for (AttItemValueStd std : dropResultStdList) {

            // The rule and the instance fields are read from the unwrapped value, while the
            // original std object is kept as the parent link for the new node.
            AttItemValue value = std.unwrapAndCopy();
            // Example: a source item with value 8 and a rule whose result id is R yields an item
            // of spec R (as dated on the chain date) with value 8, the same day and second
            // decimal, and an evaluation rule built from the rule id and "wtp_varule".
            AttItemValue attItemValue = AttItemValue.builder()
                    .attItemInstance(new AttItemInstance(
                            ContextUtil.getAttItemSpecData(context)
                                    .getByBidAndDate(value.getMatchedRule(VaCalculateRule.class).getResultId(), context.getChainDate()),
                            value.getAttItemInstance().getItemValue(),
                            value.getAttItemInstance().getDay(),
                            value.getAttItemInstance().getSecondDecimal(), null))
                    .evaluationRule(EvaluationRuleModel.of(value.getMatchedRule(VaCalculateRule.class).getId(), "wtp_varule"))
                    .parentDataNodes(Collections.singletonList(std))
                    .build();
            result.add(attItemValue);
        }

        // The plugin sees only the deduction items built above. Its outputs are appended after
        // them, so extension items always come last in the success list.
        List<AttItemValue> attItemValues = VaExtHelper.afterExecVacation(context, result);
        result.addAll(attItemValues);
        return TieDataResultStd.success(result);
    }
}
