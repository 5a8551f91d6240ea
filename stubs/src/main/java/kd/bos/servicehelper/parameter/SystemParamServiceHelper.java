// Stand-in for the Cosmic platform's system-parameter service (kd.bos.servicehelper.parameter): parameters come from the settings (WTCAppContextHelper.getSysParams()).
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;
import kd.wtc.wtbs.common.helper.ParamsMap;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class SystemParamServiceHelper {

    /** The parameter key of the app: settings key "<appId>.<key>" if present, else "<key>"; null when unset. */
    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        ParamsMap params = WTCAppContextHelper.getSysParams();
        if (appParam != null && appParam.getAppId() != null) {
            Object scoped = params.get(appParam.getAppId() + "." + key);
            if (scoped != null) {
                return scoped;
            }
        }
        return params.get(key);
    }

    private SystemParamServiceHelper() {
    }
}
