/*
 * Creates a plugin proxy for each of eleven extension interfaces the time engine can call,
 * covering evaluator, date-range, limit-condition, executor and rule-engine input hooks, and
 * returns them in a map under EXT_PLUGIN. Each proxy is built from the interface's class object
 * plus its fully qualified name. The map is keyed by that same name string, so a consumer looks a
 * proxy up by the interface's qualified name. Every init call builds a new map and new proxies.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.TieExecExExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TieExecBusinessTripExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

public class TieInitializerExtPlugin implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // The name string given to create is repeated as the pluginMap key below, so the two must
        // change together if an interface moves package.
        WTCPluginProxy<ExEvaluatorExpService> exPlugin = WTCPluginProxyFactory.create(ExEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService");
        WTCPluginProxy<AttEvaluatorExpService> attPlugin = WTCPluginProxyFactory.create(AttEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService");
        WTCPluginProxy<TvlEvaluatorExpService> tvlPlugin = WTCPluginProxyFactory.create(TvlEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService");
        WTCPluginProxy<DateRangeRuleExpPlugin> dateRangePlugin = WTCPluginProxyFactory.create(DateRangeRuleExpPlugin.class, "kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin");
        WTCPluginProxy<OnLimitConditionExpPlugin> limitConditionPlugin = WTCPluginProxyFactory.create(OnLimitConditionExpPlugin.class, "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin");
        WTCPluginProxy<TieExecAttendanceExtPlugin> attEvaluatorPostExpPlugin = WTCPluginProxyFactory.create(TieExecAttendanceExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin");
        WTCPluginProxy<TieExecExExtPlugin> exChangeEvaluatorPostExtPlugin = WTCPluginProxyFactory.create(TieExecExExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.exexutor.ex.TieExecExExtPlugin");
        WTCPluginProxy<TieExecBusinessTripExtPlugin> travelRoundPostExtPlugin = WTCPluginProxyFactory.create(TieExecBusinessTripExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TieExecBusinessTripExtPlugin");
        WTCPluginProxy<TieExecVacationExtPlugin> tieExecVacationExtPlugin = WTCPluginProxyFactory.create(TieExecVacationExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin");
        WTCPluginProxy<TieExecOvertimeExtPlugin> tieExecOvertimeExtPlugin = WTCPluginProxyFactory.create(TieExecOvertimeExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin");
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = WTCPluginProxyFactory.create(RuleEngineInputParamExtPlugin.class,"kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        //装配扩展插件
        Map<String, WTCPluginProxy<?>> pluginMap = new HashMap<>();
        // Each key is exactly the string passed to WTCPluginProxyFactory.create for that proxy,
        // e.g. the ExEvaluatorExpService name maps to exPlugin.
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService",exPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService",attPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService",tvlPlugin);
        pluginMap.put("kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin",dateRangePlugin);
        pluginMap.put("kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin",limitConditionPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin",attEvaluatorPostExpPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.ex.TieExecExExtPlugin",exChangeEvaluatorPostExtPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TieExecBusinessTripExtPlugin",travelRoundPostExtPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin",tieExecVacationExtPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin",tieExecOvertimeExtPlugin);
        pluginMap.put("kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin",inputParamExtPlugin);
        // Always a success result holding eleven entries, one per proxy created above.
        return InitParamResult.success(pluginMap);
    }

    @Override
    public String category() {
        return "EXT_PLUGIN";
    }
}
