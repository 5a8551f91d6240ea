// Stand-in for the WTC rounding service (kd.wtc.wtbs): rounds a value by a round rule ("wtbd_roundrule": a rounding function, or a table of value ranges).
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

/**
 * Setting mode "1" (also "A", "function"): the function mode rounds to "accuracy" decimals - "1"/"A"/"round" half up,
 * "2"/"B"/"up" away from zero, "3"/"C"/"down" toward zero. Setting mode "2" (also "B", "range"): the first range
 * holding the value (lower/upper limits, each bound included when its "contain" flag is set; a missing bound is open)
 * gives the result: the value itself when "origin value" is set, else the target value. A range marked "circulate"
 * applies to the remainder of the value over the largest upper limit of the circulating ranges (the cycle): the
 * result is whole cycles + the range's result for the remainder. A value no range holds stays as it is.
 */
public class RoundCalCulateServiceImpl {

    private static final RoundCalCulateServiceImpl INSTANCE = new RoundCalCulateServiceImpl();

    public static RoundCalCulateServiceImpl getInstance() {
        return INSTANCE;
    }

    public BigDecimal roundCalculate(RoundWrapper roundWrapper, BigDecimal value) {
        String msg = check(roundWrapper, value);
        if (!msg.isEmpty()) {
            throw new KDBizException(msg);
        }
        return round(roundWrapper, value);
    }

    /** "" when the value can be rounded by the rule, else the reason. */
    static String check(RoundWrapper roundWrapper, BigDecimal value) {
        if (roundWrapper == null) {
            return "舍入规则不存在。";
        }
        if (value == null) {
            return "待舍入的值为空。";
        }
        String mode = norm(roundWrapper.getSettingMode());
        if (!isFunctionMode(mode) && !isRangeMode(mode)) {
            return "舍入规则" + roundWrapper.getId() + "的设置方式未知：" + roundWrapper.getSettingMode() + "。";
        }
        if (isFunctionMode(mode) && function(roundWrapper.getFunctionMode()) == null) {
            return "舍入规则" + roundWrapper.getId() + "的舍入函数未知：" + roundWrapper.getFunctionMode() + "。";
        }
        return "";
    }

    static BigDecimal round(RoundWrapper roundWrapper, BigDecimal value) {
        String mode = norm(roundWrapper.getSettingMode());
        if (isFunctionMode(mode)) {
            int scale = Math.max(0, roundWrapper.getAccuracy());
            return value.setScale(scale, function(roundWrapper.getFunctionMode()));
        }
        List<Round> rounds = roundWrapper.getRoundList();
        if (rounds == null || rounds.isEmpty()) {
            return value;
        }
        BigDecimal cycle = null;
        for (Round r : rounds) {
            if (r.isCirculate() && r.getUpperLimitValue() != null
                    && (cycle == null || r.getUpperLimitValue().compareTo(cycle) > 0)) {
                cycle = r.getUpperLimitValue();
            }
        }
        for (Round r : rounds) {
            if (!r.isCirculate() && holds(r, value)) {
                return r.isOriginValue() || r.getTargetValue() == null ? value : r.getTargetValue();
            }
        }
        if (cycle != null && cycle.signum() > 0) {
            BigDecimal whole = value.divide(cycle, 0, RoundingMode.FLOOR).multiply(cycle);
            BigDecimal rest = value.subtract(whole);
            for (Round r : rounds) {
                if (r.isCirculate() && holds(r, rest)) {
                    BigDecimal part = r.isOriginValue() || r.getTargetValue() == null ? rest : r.getTargetValue();
                    return whole.add(part);
                }
            }
        }
        return value;
    }

    private static boolean holds(Round r, BigDecimal v) {
        BigDecimal lower = r.getLowerLimitValue();
        BigDecimal upper = r.getUpperLimitValue();
        if (lower != null) {
            int c = v.compareTo(lower);
            if (c < 0 || (c == 0 && !r.isContainLower())) {
                return false;
            }
        }
        if (upper != null) {
            int c = v.compareTo(upper);
            if (c > 0 || (c == 0 && !r.isContainUpper())) {
                return false;
            }
        }
        return true;
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static boolean isFunctionMode(String mode) {
        return "1".equals(mode) || "a".equals(mode) || "function".equals(mode);
    }

    private static boolean isRangeMode(String mode) {
        return "2".equals(mode) || "b".equals(mode) || "range".equals(mode);
    }

    private static RoundingMode function(String functionMode) {
        switch (norm(functionMode)) {
            case "1":
            case "a":
            case "round":
                return RoundingMode.HALF_UP;
            case "2":
            case "b":
            case "up":
                return RoundingMode.UP;
            case "3":
            case "c":
            case "down":
                return RoundingMode.DOWN;
            default:
                return null;
        }
    }
}
