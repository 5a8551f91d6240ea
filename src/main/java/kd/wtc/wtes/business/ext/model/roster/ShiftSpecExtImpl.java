/*
 * Presents a shift specification to extension code and converts between seconds and days using the
 * shift's all-day hours. Getters delegate to the wrapped ShiftSpec, session lists are rewrapped
 * through transferShiftSession, and the middle rule is wrapped on request. Both conversions read
 * getAllDayHour, so a null or zero all-day hour value makes each return zero instead of dividing
 * by zero.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftMiddleRuleExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSpecExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;

public class ShiftSpecExtImpl implements ShiftSpecExt {

    private ShiftSpec shiftSpec;

    public ShiftSpecExtImpl(ShiftSpec shiftSpec) {
        this.shiftSpec = shiftSpec;
    }

    @Override
    public String getShiftType() {
        return shiftSpec.getShiftType().getCode();
    }

    @Override
    public List<ShiftSessionExt> getShiftSession() {
        return transferShiftSession(shiftSpec.getShiftSessions());
    }

    public boolean isOff() {
        return shiftSpec.isOff();
    }

    public boolean isOffNonPlan() {
        return shiftSpec.isOffNonPlan();
    }

    public String getFirstRefDateType() {
        return shiftSpec.getFirstRefDateType().code;
    }

    public String getLastRefDateType() {
        return shiftSpec.getLastRefDateType().code;
    }

    public LocalTime getEarliestShiftTime() {
        return shiftSpec.getEarliestShiftTime();
    }

    public LocalTime getLastShiftTime() {
        return shiftSpec.getLastShiftTime();
    }

    public List<ShiftSessionExt> getWorkSession() {
        return transferShiftSession(shiftSpec.getWorkSession());
    }

    public int getWorkTime() {
        return shiftSpec.getWorkTime();
    }

    public int getBreakTime() {
        return shiftSpec.getBreakTime();
    }

    public int getOtTime() {
        return shiftSpec.getOtTime();
    }

    public int getShiftTime() {
        return shiftSpec.getShiftTime();
    }

    public BigDecimal getAllDayHour() {
        return shiftSpec.getAlldayhour();
    }

    @Override
    public Integer getStandardTime() {
        return shiftSpec.getStandardTime();
    }

    @Override
    public ShiftMiddleRuleExt getShiftMiddleRule() {
        return new ShiftMiddleRuleExtImpl(shiftSpec.getShiftMiddleRule());
    }

    /**
     * Divides by allDayHour times 3600 at scale 10 with rounding mode 4, which is HALF_UP. For
     * example, with 8 all-day hours, 14400 seconds gives 14400 / 28800 = 0.5000000000 days.
     */
    @Override
    public BigDecimal secondsToDays(BigDecimal seconds) {
        BigDecimal allDayHour = getAllDayHour();
        if (allDayHour == null || allDayHour.compareTo(BigDecimal.ZERO) == 0 || seconds.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        //秒转天
        BigDecimal second = seconds;
        //1天全天的秒数
        BigDecimal allDaySecond = allDayHour.multiply(BigDecimal.valueOf(3600L));
        // 保留10位小数，四舍五入
        return second.divide(allDaySecond, 10, 4);
    }

    /**
     * Multiplies days by allDayHour times 3600, and a null or zero days value gives zero. With 8
     * all-day hours, 1.5 days gives 1.5 × 28800 = 43200 seconds.
     */
    @Override
    public BigDecimal daysToSecondDecimal(BigDecimal days) {
        BigDecimal allDayHour = getAllDayHour();
        if (days == null || allDayHour == null || allDayHour.compareTo(BigDecimal.ZERO) == 0 || days.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        //折算成1天的全天秒数
        BigDecimal allDaySecond = allDayHour.multiply(BigDecimal.valueOf(3600L));
        // A value equal to one, even written as 1.00, returns allDaySecond itself. The result
        // keeps that value's scale instead of gaining the scale of days.
        if (days.compareTo(BigDecimal.ONE) == 0) {
            return allDaySecond;
        }
        return  days.multiply(allDaySecond);
    }

    /**
     * An empty source yields Collections.emptyList(), which cannot be modified. A non-empty source
     * yields a new list with a fresh ShiftSessionExtImpl per session on every call.
     */
    private List<ShiftSessionExt> transferShiftSession(List<ShiftSession> shiftSessions) {
        if (WTCCollections.isEmpty(shiftSessions)) {
            return Collections.emptyList();
        } else {
            return shiftSessions.stream().map(ShiftSessionExtImpl::new).collect(Collectors.toList());
        }
    }

}
