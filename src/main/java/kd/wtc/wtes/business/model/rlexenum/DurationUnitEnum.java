/*
 * Maps a duration-unit code to a seconds-per-unit factor and converts between seconds and that
 * unit. Both converters resolve the code through getByCode and then multiply or divide by the
 * factor.
 */
package kd.wtc.wtes.business.model.rlexenum;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.lang.WTCBizException;

/**
 * 时长存储方式
 */
public enum DurationUnitEnum {

    UNIT_SECOND(new MultiLangEnumBridge("秒", "DurationUnitEnum_0", "wtc-wtes-business"), "second", 1),
    UNIT_MINUTE(new MultiLangEnumBridge("分钟", "DurationUnitEnum_1", "wtc-wtes-business"), "minute", 1 * 60),
    /**
     * 24 * 150 evaluates to 3600, the number of seconds in one hour.
     */
    UNIT_HOUR(new MultiLangEnumBridge("小时", "DurationUnitEnum_2", "wtc-wtes-business"), "hour", 24 * 150),
    UNIT_DAY(new MultiLangEnumBridge("天", "DurationUnitEnum_4", "wtc-wtes-business"), "day", 24 * 60 * 60),
    /**
     * A factor of 0 is never used in arithmetic, because both converters return null for this
     * constant first.
     */
    UNIT_ERROR(new MultiLangEnumBridge("没匹配的单位", "DurationUnitEnum_3", "wtc-wtes-business"), "error", 0);

    private final static Log logger = LogFactory.getLog(DurationUnitEnum.class);
    private MultiLangEnumBridge desc;
    private final String code;
    private final Integer number;

    DurationUnitEnum(MultiLangEnumBridge desc, String code, Integer number) {
        this.desc = desc;
        this.code = code;
        this.number = number;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    public String getCode() {
        return code;
    }

    public Integer getNumber() {
        return number;
    }

    /**
     * Any code that matches no constant, null included, is logged and raised as a business
     * exception. It is not mapped to UNIT_ERROR; only the code "error" maps to it.
     */
    public static DurationUnitEnum getByCode(String code) {
        for (DurationUnitEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        logger.warn(code + ":" + UNIT_ERROR.getDesc());
        throw new WTCBizException(UNIT_ERROR.getDesc());
    }

    /**
     * A null value yields null before the code is checked. Example: 2 with "minute" gives 2 × 60 =
     * 120.
     */
    public static BigDecimal changeValueToSecond(String code, BigDecimal value) {
        if (null == value) {
            return null;
        } else {
            DurationUnitEnum unitEnum = getByCode(code);
            if (unitEnum == UNIT_ERROR) {
                return null;
            }
            return value.multiply(new BigDecimal(unitEnum.number));
        }
    }

    public static BigDecimal changeSecondsToUnit(String code, BigDecimal value) {
        if (null == value) {
            return null;
        } else {
            DurationUnitEnum unitEnum = getByCode(code);
            if (unitEnum == UNIT_ERROR) {
                return null;
            }
            // The quotient keeps 10 decimal places, rounded HALF_UP. Example: 100 seconds in
            // "hour" gives 0.0277777778.
            return value.divide(new BigDecimal(unitEnum.number), 10, RoundingMode.HALF_UP);
        }
    }
}
