/*
 * Runs the leave "after execution" extension plugin for the current chain step and converts what
 * it produces into attendance-item values. If no plugin is registered under the interface name, it
 * returns an empty list without building any context. Otherwise it gathers the raw time pairs, the
 * step identity and the shift spec of the chain date. It also builds two result maps, one for the
 * whole chain and one for the current phase, both including the caller's current-node results, and
 * reads the rule package that VaParamEvaluator stored under "WTES_VA_RULE_PARAM" at chain scope.
 * All of this is wrapped in one event passed to the plugin, and the extension nodes the plugin
 * left on that event are converted back.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.model.va.AfterExecVacationParamImpl;
import kd.wtc.wtes.business.ext.model.va.VaRulePackageExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 假期执行外部扩展点 助手
 */
public class VaExtHelper {

    /**
     * 假期执行后调用
     *
     * @param context 上下文
     * @param curNodeResList 当前节点的休假结果
     * @return 假期执行后扩展点添加的结果
     */
    public static List<AttItemValue> afterExecVacation(TieContextStd context, List<AttItemValue> curNodeResList) {
        // 获取扩展点
        String fullClassName = "kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin";
        // The proxy is looked up by the plugin interface's fully qualified name and cast unchecked
        // to the leave plugin type.
        WTCPluginProxy<TieExecVacationExtPlugin> pluginProxy = (WTCPluginProxy<TieExecVacationExtPlugin>) ContextExtUtil.getExtPlugin(context, fullClassName);
        // Checking for a plugin first avoids the shift, result-map and rule-package work below
        // when no extension is installed.
        if (pluginProxy == null || !pluginProxy.hasPlugin()) {
            return Collections.emptyList();
        }
        // 原始时间对
        List<TieDataNodeStd> rawTimeBucket = context.getRawTimeBuckets();
        TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
        // 取班次
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // The shift spec is taken for the chain date only, so both result maps are built against
        // that single day's shift.
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());
        // 构造当前链路已有的考勤项结果
        Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);
        // 构造当前阶段已有的考勤项结果
        Map<Long, AttItemValue> curStageHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);
        // 规则数据
        VaRulePackage vaRulePackage = (VaRulePackage) context.getVariable("WTES_VA_RULE_PARAM", VScope.CHAIN);
        // 执行扩展上下文参数
        AfterExecVacationParam param = new AfterExecVacationParamImpl(context, rawTimeBucket, curStageHandleResultAndAttItemValue, curChainInstances, new VaRulePackageExtImpl(vaRulePackage));
        // The same event object is handed to the plugin and read back afterwards, so any results
        // must be placed on this event to be returned.
        AfterExecVacationEvent stepEvent = new AfterExecVacationEvent(param);
        // 执行考勤项计算扩展方法
        pluginProxy.invokeReplace(plugin -> plugin.afterExecVacation(stepEvent));
        // 获取扩展结果并转换
        List<AttItemInstanceExt> attItemSpecExtList = stepEvent.getTieDataNodeExtList();
        // A null or empty extension list from the plugin yields an empty result rather than null.
        if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
            // Each extension instance is converted one-to-one with
            // ContextExtUtil.covertAttItemValue, keeping the plugin's order.
            return attItemSpecExtList.stream().map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

}
