// Stand-in for the HR base platform's extension-point proxy factory (kd.hr.hbp.business.service.diff): proxies over the standard implementation only.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    /** pluginFilter would pick among customer extensions; there are none. */
    public static <T> HRPluginProxy<T> create(T standardImpl, Class<T> pluginType, String extPointName,
                                              Object pluginFilter) {
        return new HRPluginProxy<>(standardImpl, pluginType, extPointName);
    }

    private HRPlugInProxyFactory() {
    }
}
