/*
 * Adapts a daily custom-evaluation plugin to the standard evaluator chain. When a plugin is
 * present, it gathers the current attendance item values under the shift spec for the chain date.
 * It wraps them with the context in an event and lets the plugin evaluate. It then converts the
 * item instances the plugin leaves on the event into a success result. Without a plugin,
 * evaluation yields an exclusion result that carries a localized warning.
 */
package kd.wtc.wtes.business.executor.rldailyproxy;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.ExecDailyEvaluatorEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.ext.model.daily.ExecDailyEvaluatorEventImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;

/**
 * @description: 考勤核算自定义核算步骤接口代理类
 * kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin
 */
public class TieAttDailyEvaluatorExtProxy implements TieEvaluatorStd {
    /**
     * May be null; construction accepts that, and doEvaluate turns it into an exclusion result
     * instead of failing.
     */
    private final TieAttDailyEvaluatorExtPlugin tieAttDailyEvaluatorExtPlugin;
    public TieAttDailyEvaluatorExtProxy(TieAttDailyEvaluatorExtPlugin tieAttDailyEvaluatorExtPlugin) {
        this.tieAttDailyEvaluatorExtPlugin = tieAttDailyEvaluatorExtPlugin;
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Delegates with every data node held by the context.
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Item values are gathered from context.getAllDataNodes() in this method, not from the
     * dataNodes argument.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if (tieAttDailyEvaluatorExtPlugin == null) {
            //自定义未实现
            return TieDataResultStd.exclusion(
                    new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg()));
        }
        // 班次规则
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // The shift spec for the chain date decides how the current nodes resolve into attendance
        // item values.
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());

        // Builds the Long-keyed item value map handed to the plugin; a fresh modifiable empty list
        // is passed along with the step identity.
        Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, WTCCollections.modifiableEmptyList(), context.getTieStepIdentity());
        // 封装事件传给自定义节点插件
        ExecDailyEvaluatorEvent evt = new ExecDailyEvaluatorEventImpl(context, curChainInstances);
        // 自定义节点插件核算
        tieAttDailyEvaluatorExtPlugin.doEvaluate(evt);
        // Reads back whatever item instances the plugin placed on the event during doEvaluate.
        List<AttItemInstanceExt> tieDataNodeExtList = evt.getTieDataNodeExtList();
        // 处理回传的核算结果
        List<AttItemValue> result = tieDataNodeExtList.stream().map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());

        // An empty returned list still produces a success result, just with no values.
        return TieDataResultStd.success(result);
    }

    /**
     * Loads the warning text by resource key from the wtc-wtes-business resource project.
     */
    private static String getWarnMsg() {
        return ResManager.loadKDString("未实现考勤核算自定义核算步骤接口。", "TieAttDailyEvaluatorExtProxy_01",
                "wtc-wtes-business");
    }
}
