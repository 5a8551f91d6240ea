// Stand-in for the WTC rounding service's static entry (kd.wtc.wtbs): rounds by a round rule and reports problems in the result map.
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public class RoundCalculateService {

    /** {"resultMsg": "" or the reason the value could not be rounded, "resultValue": the rounded value}. */
    public static Map<String, Object> roundCalculate(RoundWrapper roundWrapper, BigDecimal value) {
        Map<String, Object> result = new HashMap<>(4);
        String msg = RoundCalCulateServiceImpl.check(roundWrapper, value);
        result.put("resultMsg", msg);
        result.put("resultValue", msg.isEmpty() ? RoundCalCulateServiceImpl.round(roundWrapper, value) : null);
        return result;
    }
}
