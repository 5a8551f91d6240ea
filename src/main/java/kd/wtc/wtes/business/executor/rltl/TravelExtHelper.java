/*
 * Runs the business-trip after-execution extension. When a business-trip plugin is registered, it
 * gathers several inputs: the chain's raw time buckets, the handle results of the whole chain and
 * of the current phase for the shift on the chain date, and the travel rule that
 * TravelParamEvaluator stored in the chain scope. It passes them to the plugin in one event. The
 * att item instances the plugin sets on the event are then converted back into AttItemValue
 * objects. If no plugin is registered, or the plugin sets nothing, the result is an immutable
 * empty list.
 */
package kd.wtc.wtes.business.executor.rltl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.AfterExecBusinessTripEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.AfterExecBusinessTripParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TieExecBusinessTripExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.model.tl.AfterExecBusinessTripParamImpl;
import kd.wtc.wtes.business.ext.model.tl.TravelRuleExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 出差时间段扩展执行逻辑
 */
public class TravelExtHelper {

    public static List<AttItemValue> afterExecBusinessTrip(TieContextStd context,
                                                           List<AttItemValue> curNodeResList) {
        WTCPluginProxy<TieExecBusinessTripExtPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context,
                TieExecBusinessTripExtPlugin.class.getName());
        // Both checks are needed because the lookup may return null and an existing proxy may
        // still hold no plugin. In either case the context reads below are skipped entirely.
        if (pluginProxy != null && pluginProxy.hasPlugin()) {
            List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
            TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
            ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
            ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());
            // Two maps are built from the same nodes, shift spec, current results and step
            // identity. One covers the whole chain and the other only the current phase, and the
            // plugin receives both.
            Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(),
                    shiftSpec, curNodeResList, tieStepIdentity);

            // 本阶段链内考勤项目实例输出
            Map<Long, AttItemValue> curStageHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(),
                    shiftSpec, curNodeResList, tieStepIdentity);

            // TravelParamEvaluator writes this chain variable only after it has found a business
            // data source and a non-empty rule list, so on its other paths the rule may not be set
            // when this line reads it.
            TravelRule travelRule = (TravelRule) context.getVariable("WTES_TVL_RULE_PARAM", VScope.CHAIN);
            AfterExecBusinessTripParam param = new AfterExecBusinessTripParamImpl(context,
                    rawTimeBuckets, curStageHandleResultAndAttItemValue, curChainInstances, new TravelRuleExtImpl(travelRule));
            AfterExecBusinessTripEvent stepEvent = new AfterExecBusinessTripEvent(param);
            // The plugin works on the event object, and the result is read back from that same
            // instance below, so the event must stay the one passed here.
            pluginProxy.invokeReplace(plugin -> plugin.afterExecBusinessTrip(stepEvent));

            List<AttItemInstanceExt> attItemSpecExtList = stepEvent.getTieDataNodeExtList();
            if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
                return attItemSpecExtList.stream().map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
