// Stand-in for the bundle handed to limit-scope matching (kd.wtc.wtbs.business.util.ext): business type, the customer plugin proxy, the attendance-file version.
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class LimitConditionExpBundle {

    /**
     * This stub keeps none of the three arguments, while the real bundle carries them to
     * limit-scope matching.
     */
    public LimitConditionExpBundle(String bizType, WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy, long attFileVid) {
    }
}
