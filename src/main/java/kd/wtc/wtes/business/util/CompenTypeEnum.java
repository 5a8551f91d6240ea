/*
 * Overtime compensation types, each pairing a stored code from OtCompensateConstance with an
 * integer type; NONE has no code and type 0.
 */
package kd.wtc.wtes.business.util;

import kd.wtc.wtes.business.model.rlotcal.OtCompensateConstance;

/**
 * 加班补偿方式，编码同 OtCompensateConstance
 */
public enum CompenTypeEnum {

    /**
     * 未设置补偿方式
     */
    NONE(null, 0),

    /**
     * 无补偿
     */
    NOCOMPENSATION(OtCompensateConstance.NOCOMPENSATION, 1),

    /**
     * 加班费
     */
    OVERTIMEPAY(OtCompensateConstance.OVERTIMEPAY, 2),

    /**
     * 调休
     */
    COMPENSATORYLEAVE(OtCompensateConstance.COMPENSATORYLEAVE, 3),

    /**
     * 可选调休或加班工资
     */
    OPTIONAL(OtCompensateConstance.OPTIONAL, 4);

    private final String number;

    private final int type;

    CompenTypeEnum(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals number.
     * NONE is never matched because its code is null, so unknown or null input falls back to NONE,
     * while OVERTIMEPAY's code returns OVERTIMEPAY with type 2.
     */
    public static CompenTypeEnum form(String number) {
        for (CompenTypeEnum value : values()) {
            if (value.number != null && value.number.equals(number)) {
                return value;
            }
        }
        return NONE;
    }
}
