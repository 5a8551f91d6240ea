/*
 * Enumerates the kinds of time segment in a shift, each tied to a one-letter code, with from
 * turning a code back into a constant.
 */
package kd.wtc.wtes.business.model.shift;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum OutWorkType {
    //时间段
    /**
     * 上班
     */
    WORK("W", new MultiLangEnumBridge("上班", "OutWorkType_0", "wtc-wtes-business")),
    /**
     * 休息
     */
    BREAK("B", new MultiLangEnumBridge("休息", "OutWorkType_1", "wtc-wtes-business")),
    /**
     * 核心时段
     */
    CORE_TIME("S", new MultiLangEnumBridge("核心时段", "OutWorkType_2", "wtc-wtes-business")),
    /**
     * 加班
     */
    OT("O", new MultiLangEnumBridge("加班", "OutWorkType_3", "wtc-wtes-business")),
    /**
     * 未知
     */
    UNKNOWN("X", new MultiLangEnumBridge("未知", "OutWorkType_4", "wtc-wtes-business")),
    ;

    /**
     * Public and final so callers read it directly; from depends on each constant having a
     * distinct code, which holds for W, B, S, O and X.
     */
    public final String code;

    private MultiLangEnumBridge name;

    OutWorkType(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * Matches on the exact code; a null or unrecognised code falls back to UNKNOWN, so this never
     * returns null.
     */
    public static OutWorkType from(String code) {
        for (OutWorkType statusEnum : OutWorkType.values()) {
            if (statusEnum.code.equals(code)) {
                return statusEnum;
            }
        }
        return OutWorkType.UNKNOWN;
    }

}
