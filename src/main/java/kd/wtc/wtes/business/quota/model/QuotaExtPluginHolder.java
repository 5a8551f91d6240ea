/*
 * Keeps plugin proxies keyed by plugin class name; getPlugin looks one up and casts it, unchecked,
 * to whatever type the caller expects.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Map;

import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class QuotaExtPluginHolder {

    Map<String, WTCPluginProxy> pluginHolder;

    public QuotaExtPluginHolder(Map<String, WTCPluginProxy> pluginHolder) {
        this.pluginHolder = pluginHolder;
    }
    // 获取插件实例
    public <T> T getPlugin(String pluginClassName){
        return (T)pluginHolder.get(pluginClassName);
    }
}
