// Stand-in for the WTC base module's extension-point proxy factory (kd.wtc.wtbs.business.extplugin): proxies over the standard implementation only.
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extPointName) {
        return new WTCPluginProxy<>(null, pluginType, extPointName);
    }

    public static <T> WTCPluginProxy<T> create(T standardImpl, Class<T> pluginType, String extPointName) {
        return new WTCPluginProxy<>(standardImpl, pluginType, extPointName);
    }

    /** pluginFilter would pick among customer extensions; there are none. */
    public static <T> WTCPluginProxy<T> create(T standardImpl, Class<T> pluginType, String extPointName,
                                               Object pluginFilter) {
        return new WTCPluginProxy<>(standardImpl, pluginType, extPointName);
    }

    private WTCPluginProxyFactory() {
    }
}
