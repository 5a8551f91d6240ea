// Stand-in for the WTC base module's system-parameter reader (kd.wtc.wtbs.common.util): values come from the settings (WTCAppContextHelper.getSysParams()).
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.ParamsMap;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class SystemParamQueryUtil {

    /** Settings key of the default attendance account plan id (0 / absent: none set). */
    public static final String KEY_DEFAULT_TIE_PLAN = "wtte.defaulttieplan";
    /** Settings key of the root org id of the attendance cloud. */
    public static final String KEY_WTC_ROOT_ORG = "wtc.rootorg";
    /** Settings key of the supplement-card counting type of the bill parameters ("1" by bill, "2" by original card). */
    public static final String KEY_SUP_COUNT_CAL_TYPE = "wtpm.supcountcaltype";

    /** The bill-related system parameters. */
    public static final class BillSystemParam {
        private final String supCountCalType;

        public BillSystemParam(String supCountCalType) {
            this.supCountCalType = supCountCalType;
        }

        public String getSupCountCalType() {
            return supCountCalType;
        }
    }

    public static BillSystemParam getBillSystemParam() {
        return new BillSystemParam(WTCAppContextHelper.getSysParams().getString(KEY_SUP_COUNT_CAL_TYPE, "1"));
    }

    public static long getDefaultTiePlanId() {
        Long id = WTCAppContextHelper.getSysParams().getLong(KEY_DEFAULT_TIE_PLAN, 0L);
        return id == null ? 0L : id;
    }

    public static long getWTCRootOrg() {
        Long id = WTCAppContextHelper.getSysParams().getLong(KEY_WTC_ROOT_ORG, 0L);
        return id == null ? 0L : id;
    }

    /** The parameter of the app: settings key "<appNum>.<key>" if present, else "<key>"; null when unset. */
    public static Object getValueByAppNumAndKey(String appNum, String key) {
        ParamsMap params = WTCAppContextHelper.getSysParams();
        if (appNum != null) {
            Object scoped = params.get(appNum + "." + key);
            if (scoped != null) {
                return scoped;
            }
        }
        return params.get(key);
    }

    private SystemParamQueryUtil() {
    }
}
