/*
 * Lets extension plugins replace the attendance items produced by one attendance-calculation step.
 * It looks up the attendance extension plugin for the context and, only when one is present,
 * collects the item values the plugin needs to see. It passes them in an AfterExecAttendanceEvent
 * and converts what the plugin puts back on the event into AttItemValue objects. The caller always
 * gets a list and never null; an empty list means no plugin ran or the plugin returned nothing.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.exexutor.att.AfterExecAttendanceEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AfterExecAttendanceParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtes.business.ext.model.attconfig.AfterExecAttendanceParamImpl;
import kd.wtc.wtes.business.ext.model.attconfig.AttRuleExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttExtHelper {

    /**
     * Returns the plugin's replacement items for curNodeList, or an empty list. The empty list
     * covers both "no plugin" and "plugin supplied no items", so callers cannot tell these two
     * cases apart.
     */
    public static List<AttItemValue> afterExecAttendance(TieContextStd context, List<AttItemValue> curNodeList, AttRule attRule, ShiftSpec chainDateShiftSpec) {
        WTCPluginProxy<TieExecAttendanceExtPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context, "kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin");
        if (pluginProxy != null && pluginProxy.hasPlugin()) {
            List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
            // Two views of the same data nodes are built for the plugin: every handled result and
            // item value for the chain's shift date, and the same restricted to the current phase.
            // Both are keyed by Long and limited by the current step identity.
            Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(
                    context.getAllDataNodes(), chainDateShiftSpec, curNodeList,context.getTieStepIdentity());
            Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(), chainDateShiftSpec, curNodeList,context.getTieStepIdentity());

            AfterExecAttendanceParam param = new AfterExecAttendanceParamImpl(context, rawTimeBuckets, curPhaseHandleResultAndAttItemValue, curChainInstances, new AttRuleExtImpl(attRule));
            AfterExecAttendanceEvent stepEvent = new AfterExecAttendanceEvent(param);
            // The plugin works only through stepEvent, so its output has to be read back from the
            // event after this call returns.
            pluginProxy.invokeReplace(plugin -> plugin.afterExecAttendance(stepEvent));
            List<AttItemInstanceExt> attItemSpecExtList = stepEvent.getTieDataNodeExtList();
            if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
                // Each extension item is converted back into the engine's own AttItemValue; the
                // order of the plugin's list is kept.
                return attItemSpecExtList.stream().map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
