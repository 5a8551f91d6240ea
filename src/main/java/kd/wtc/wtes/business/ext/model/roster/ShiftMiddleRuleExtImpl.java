/*
 * Exposes a shift middle rule to extension code. The reference date becomes its string code, and
 * the middle point and the all-day and half-day values pass through unchanged.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.math.BigDecimal;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftMiddleRuleExt;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;

public class ShiftMiddleRuleExtImpl implements ShiftMiddleRuleExt {
    private ShiftMiddleRule shiftMiddleRule;

    public ShiftMiddleRuleExtImpl(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    /**
     * Returns null when the rule has no middle reference date, otherwise the enum's code field.
     * Callers therefore compare strings rather than enum constants.
     */
    @Override
    public String getMiddleRefDate() {
        return null == shiftMiddleRule.getMiddleRefDate() ? null :shiftMiddleRule.getMiddleRefDate().code;
    }

    @Override
    public int getMiddlePoint() {
        return shiftMiddleRule.getMiddlepoint();
    }

    @Override
    public BigDecimal getAllDay() {
        return shiftMiddleRule.getAllday();
    }

    @Override
    public BigDecimal getAllDayHour() {
        return shiftMiddleRule.getAlldayhour();
    }

    @Override
    public BigDecimal getHalfDay() {
        return shiftMiddleRule.getHalfday();
    }

    @Override
    public BigDecimal getHalfDayHour() {
        return shiftMiddleRule.getHalfdayhour();
    }
}
