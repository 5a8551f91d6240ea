/*
 * Classifies a shift period by the prefix of its number code, each constant keeping one fixed
 * prefix string that matchByNumber tests against.
 */
package kd.wtc.wtes.business.model.base;

/**
 * 班次时段类型
 */
public enum ShiftTypeEnum {
    WORK("1020_01_"),
    CORE_WORK("1020_02_"),
    OVER_WORK("1020_03_"),
    REST("1030_01_"),
    BEFORE_WORK("1010_01_"),
    AFTER_WORK("1040_01_"),
    NO_OFF_PLAN("1050_01_");

    public final String number_prefix;

    ShiftTypeEnum(String numberPrefix) {
        number_prefix = numberPrefix;
    }

    /**
     * 通过编码前缀获取类型，无匹配时返回null
     */
    public static ShiftTypeEnum matchByNumber(String number) {
        // A null number yields null; otherwise the constants are tried in declaration order, and
        // since every prefix is distinct and eight characters long, at most one can match, e.g.
        // "1020_02_A" gives CORE_WORK.
        if (number != null) {
            for (ShiftTypeEnum typeEnum : ShiftTypeEnum.values()) {
                if (number.startsWith(typeEnum.number_prefix)) {
                    return typeEnum;
                }
            }
        }
        return null;
    }

}
