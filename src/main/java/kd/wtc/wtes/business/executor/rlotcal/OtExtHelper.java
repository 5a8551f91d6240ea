/*
 * Runs the after-overtime extension hook for an overtime-calculation step and turns what the
 * plugin returns into extra result values. It looks up the plugin proxy from the context and
 * returns an empty list when no plugin is registered. Otherwise it builds two result maps from the
 * context's data nodes, the current shift spec and the caller's node results, and wraps them with
 * the raw time buckets and the rule package into an AfterExecOvertimeEvent. After the plugin runs,
 * it converts the attendance item instances left on that event into AttItemValue objects. The
 * class holds no state.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.AfterExecOvertimeEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.AfterExecOvertimeParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.model.otcal.AfterExecOvertimeParamImpl;
import kd.wtc.wtes.business.ext.model.otcal.OtRulePackageExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class OtExtHelper {

    public static List<AttItemValue> afterExecOvertime(TieContextStd context, List<AttItemValue> curNodeResList,
        OtRulePackage ruleConfig) {
        WTCPluginProxy<TieExecOvertimeExtPlugin> pluginProxy =
            (WTCPluginProxy<TieExecOvertimeExtPlugin>)ContextExtUtil.getExtPlugin(context,
                "kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin");
        // Returning before any context lookups means the shift table and map building below cost
        // nothing when no plugin exists; callers always get a non-null list.
        if (pluginProxy == null || !pluginProxy.hasPlugin()) {
            return Collections.emptyList();
        }

        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();

        TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
        
        // The shift spec for the chain date feeds both map builders below, so both maps are keyed
        // against the same shift.
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());
        
        // Both maps are built from the same inputs (all data nodes, shift spec, caller results,
        // step identity) by two different helpers, and they go into the parameter as two separate
        // arguments.
        Map<Long, AttItemValue>  curChainInstances =
                TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);
        
        // 提取本阶段的
        Map<Long, AttItemValue> curStageHandleResultAndAttItemValue =
            TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);
        AfterExecOvertimeParam param =
            new AfterExecOvertimeParamImpl(context, rawTimeBuckets, curStageHandleResultAndAttItemValue, curChainInstances,
                new OtRulePackageExtImpl(ruleConfig));
        AfterExecOvertimeEvent stepEvent = new AfterExecOvertimeEvent(param);
        // The plugin reports its output by mutating stepEvent, so the result list must be read
        // from the same event object after this call.
        pluginProxy.invokeReplace(plugin -> plugin.afterExecOvertime(stepEvent));
        List<AttItemInstanceExt> attItemSpecExtList = stepEvent.getTieDataNodeExtList();
        // A null or empty list from the plugin yields an empty list, so the caller can append the
        // result without checking.
        if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
            return attItemSpecExtList.stream().map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }
}
