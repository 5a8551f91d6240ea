/*
 * Rounds a duration held in seconds by an attendance item's round rule, working in the item's own
 * unit, then returns the rounded value in seconds again. roundValue converts into the unit,
 * doRound hands the value to RoundCalculateService and checks its result map, and roundValue
 * converts back. Day conversion goes through the shift's own seconds-to-days methods rather than a
 * fixed factor.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.round.RoundCalculateService;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.AttItemRoundType;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;

public class RoundRuleService {
    private static final String DAY = "day";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECOND = "second";
    private static final String TIME = "time";
    private static final BigDecimal SECONDTOMINUTE = BigDecimal.valueOf(60);
    /**
     * Returned by doRound when the service gives no resultValue. It still passes through the
     * unit's conversion back to seconds.
     */
    private static final BigDecimal INVALID = BigDecimal.valueOf(Long.MAX_VALUE);


    /**
     * HOUR and MINUTE divide at the item's data accuracy as scale, using the AttItemRoundType
     * value for the precision tail as the rounding mode. Example: 5400 seconds in HOUR with
     * accuracy 2 gives 1.50, and if the rule rounds that to 2 the result is 7200 seconds. An
     * unknown unit throws IllegalStateException.
     */
    public static BigDecimal roundValue(RoundWrapper roundWrapper, BigDecimal total, AttItemSpec spec, ShiftSpec shiftSpec) {
        int roundType = AttItemRoundType.getAttItemRoundType(spec.getPrecisionTail());
        BigDecimal round;
        switch (spec.getUnit()){
            case DAY:
                total = shiftSpec.secondsToDays(total);
                round = doRound(roundWrapper, total);
                round = new BigDecimal(shiftSpec.daysToSeconds(round));
                break;
            case HOUR:
                total = total.divide(SECONDTOMINUTE.multiply(SECONDTOMINUTE), spec.getDataAccuracy(), roundType);
                round = doRound(roundWrapper, total);
                round = round.multiply(SECONDTOMINUTE).multiply(SECONDTOMINUTE);
                break;
            case MINUTE:
                total = total.divide(SECONDTOMINUTE, spec.getDataAccuracy(), roundType);
                round = doRound(roundWrapper, total);
                round = round.multiply(SECONDTOMINUTE);
                break;
            case TIME:
            case SECOND:
                round = doRound(roundWrapper, total);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + spec.getUnit());
        }

        return round;
    }

    private static BigDecimal doRound(RoundWrapper roundWrapper, BigDecimal total) {
        Map<String, Object> rs = RoundCalculateService.roundCalculate(roundWrapper, total);
        // Any resultMsg other than the empty string, a missing one included, aborts with a
        // KDBizException carrying the message and the value in the item's unit.
        if (!"".equals(rs.get("resultMsg"))) {
            throw new KDBizException(ResManager.loadKDString("{0}待舍入的值：{1}。", "RoundRuleService_0", "wtc-wtes-business", new Object[]{rs.get("resultMsg"), total}));
        }
        return Optional.ofNullable((BigDecimal) rs.get("resultValue")).orElse(INVALID);
    }

}
