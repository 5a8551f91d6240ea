/*
 * Maps period codes "1" to "5" to constants with localized labels, and uses SHIFT_PRIED_ERROR,
 * whose own code is "0", as the fallback. Lookups go through getByCode and labels are loaded
 * through the bridge on every getDesc call.
 */
package kd.wtc.wtes.business.model.rlexenum;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 时长所属时段
 */
public enum ExShiftPriedEnum {

    SHIFT_PRIED_1(new MultiLangEnumBridge("1段", "ExShiftPriedEnum_0", "wtc-wtes-business"), "1"),
    SHIFT_PRIED_2(new MultiLangEnumBridge("2段", "ExShiftPriedEnum_1", "wtc-wtes-business"), "2"),
    SHIFT_PRIED_3(new MultiLangEnumBridge("3段", "ExShiftPriedEnum_2", "wtc-wtes-business"), "3"),
    SHIFT_PRIED_4(new MultiLangEnumBridge("4段", "ExShiftPriedEnum_3", "wtc-wtes-business"), "4"),
    SHIFT_PRIED_5(new MultiLangEnumBridge("5段", "ExShiftPriedEnum_4", "wtc-wtes-business"), "5"),
    SHIFT_PRIED_ERROR(new MultiLangEnumBridge("错误", "ExShiftPriedEnum_5", "wtc-wtes-business"), "0");

    private MultiLangEnumBridge desc;

    private final String code;

    ExShiftPriedEnum(MultiLangEnumBridge desc, String code) {
        this.desc = desc;
        this.code = code;
    }


    public String getDesc() {
        return desc.loadKDString();
    }

    public String getCode() {
        return code;
    }

    /**
     * Matches by exact string equality: "3" gives SHIFT_PRIED_3, while "6", " 3", null and "0" all
     * give SHIFT_PRIED_ERROR, so an error result cannot tell "0" apart from an unknown code.
     */
    public static ExShiftPriedEnum getByCode(String code) {
        for (ExShiftPriedEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return SHIFT_PRIED_ERROR;
    }
}
