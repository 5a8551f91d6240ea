/*
 * Builds a fresh set of plugin proxies for seven quota-calculation extension interfaces on each
 * init call. Each proxy is stored under its interface's fully qualified class name and returned
 * inside a QuotaExtPluginHolder. The request is not read. Three proxies use the two-argument
 * factory and four use the four-argument form with null in the first and last positions.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin;
import kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin;
import kd.sdk.wtc.wtes.business.qte.varcondition.QteVarConditionResolutionExtPlugin;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;

/**
 * 插件代理
 */
public class TieInitializerExtPluginForQuota implements QuotaParamInitializer {



    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        // Keys come from Class.getName, which equals the name string passed to the factory. A
        // lookup must therefore use the same interface's getName, or it finds nothing.
        Map<String, WTCPluginProxy> pluginHolder = new HashMap<>(16);

        //生成额度扩展插件
        WTCPluginProxy<QteGenQTExtPlugin> instance = WTCPluginProxyFactory.create(null, QteGenQTExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin", null);
        // Proxy for the quota-generation extension point.
        pluginHolder.put(QteGenQTExtPlugin.class.getName(), instance);
        //变量匹配条件扩展插件
        WTCPluginProxy<QteVarConditionResolutionExtPlugin> instance1 = WTCPluginProxyFactory.create(null, QteVarConditionResolutionExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.varcondition.QteVarConditionResolutionExtPlugin", null);
        // Proxy for resolving variable match conditions.
        pluginHolder.put(QteVarConditionResolutionExtPlugin.class.getName(), instance1);
        //参考日期解析插件扩展插件
        WTCPluginProxy<QteRefDateResolutionExtPlugin> instance2 = WTCPluginProxyFactory.create(null, QteRefDateResolutionExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin", null);
        // Proxy for resolving reference dates.
        pluginHolder.put(QteRefDateResolutionExtPlugin.class.getName(), instance2);
        //无生效日期处理插件扩展
        WTCPluginProxy<QteNoGenDateResolutionExtPlugin> instance3 = WTCPluginProxyFactory.create(null, QteNoGenDateResolutionExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin", null);
        // Proxy for handling records that have no effective date.
        pluginHolder.put(QteNoGenDateResolutionExtPlugin.class.getName(), instance3);
        //初始化插件扩展计算
        WTCPluginProxy<QteParamInitExtPlugin> instance4 = WTCPluginProxyFactory.create(QteParamInitExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin");
        // Proxy built with the two-argument factory, like the rule-engine and lifecycle-setting
        // proxies below.
        pluginHolder.put(QteParamInitExtPlugin.class.getName(), instance4);
        //规则引擎输入参数扩展插件
        WTCPluginProxy<RuleEngineInputParamExtPlugin> instance5 = WTCPluginProxyFactory.create(RuleEngineInputParamExtPlugin.class, "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        pluginHolder.put(RuleEngineInputParamExtPlugin.class.getName(), instance5);

        //生命周期设定查询插件扩展计算
        WTCPluginProxy<QteCycSetInitExtPlugin>instance6=WTCPluginProxyFactory.create(QteCycSetInitExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin");
        // Lifecycle-setting query proxy, the seventh and last entry in the map.
        pluginHolder.put(QteCycSetInitExtPlugin.class.getName(), instance6);
        // The whole map becomes the init data under category QT_EXT_PLUGIN.
        return QuotaInitParamResult.success(new QuotaExtPluginHolder(pluginHolder));
    }

    @Override
    public String category() {
        return "QT_EXT_PLUGIN";
    }

}
