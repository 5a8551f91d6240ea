// Stand-in for the WTC gateway to other HR micro-services (kd.wtc.wtbs): hands each call to a small in-process stand-in of that service.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * Known services: "brm" / "IBRMRuleService" / "callRuleEngine" (BRMRuleServiceStandIn, the rule server) and
 * "hrpi" / "IHRPIEmployeeService" / "listPersonServiceLenByDateRange" | "listPersonServiceLenByDateRangeNew"
 * (HRPIEmployeeServiceStandIn). Any other app / service / method is refused with an exception naming it.
 */
public final class WTCServiceHelper {

    private WTCServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        String key = appId + "/" + serviceName + "/" + methodName;
        if ("brm".equals(appId) && "IBRMRuleService".equals(serviceName) && "callRuleEngine".equals(methodName)) {
            return BRMRuleServiceStandIn.callRuleEngine((Map<String, Object>) firstArg(args, key));
        }
        if ("hrpi".equals(appId) && "IHRPIEmployeeService".equals(serviceName)) {
            if ("listPersonServiceLenByDateRange".equals(methodName)) {
                return HRPIEmployeeServiceStandIn.listPersonServiceLenByDateRange((Map<String, Object>) firstArg(args, key), false);
            }
            if ("listPersonServiceLenByDateRangeNew".equals(methodName)) {
                return HRPIEmployeeServiceStandIn.listPersonServiceLenByDateRange((Map<String, Object>) firstArg(args, key), true);
            }
        }
        throw new KDBizException("Unknown micro-service call: app=" + appId + ", service=" + serviceName + ", method=" + methodName);
    }

    private static Object firstArg(Object[] args, String key) {
        if (args == null || args.length == 0 || !(args[0] instanceof Map)) {
            throw new KDBizException("Micro-service " + key + " expects one Map argument.");
        }
        return args[0];
    }
}
