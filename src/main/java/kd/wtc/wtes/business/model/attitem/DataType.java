/*
 * Defines the two numeric dimensions of an attendance item, a count or a duration, each pairing a
 * multilingual display name with the string code "0" or "1" that of() resolves back to the
 * constant.
 */
package kd.wtc.wtes.business.model.attitem;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 考勤项目数值维度：次数 | 时长
 */
public enum DataType {
    /**
     * 项目数值维度：次数
     */
    TIMES(new MultiLangEnumBridge("次数","DataType_0","wtc-wtes-business"), "0"),

    /**
     * 项目数值维度：时长
     */
    DURATION(new MultiLangEnumBridge("时长","DataType_1","wtc-wtes-business"), "1");


    public final MultiLangEnumBridge name;
    public final String code;

    DataType(MultiLangEnumBridge name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Only an exact match is accepted: "0" gives TIMES and "1" gives DURATION, while null, " 0" or
     * any other text throws IllegalArgumentException, whose message is the localized text followed
     * by the rejected code.
     */
    public static DataType of(String code) {
        if ("0".equals(code)) {
            return TIMES;
        }
        if ("1".equals(code)) {
            return DURATION;
        }
        throw new IllegalArgumentException(new MultiLangEnumBridge(
                "入参 code 必须为 \"0\" 或 \"1\"，当前入参为：","DataType_2","wtc-wtes-business") + code);
    }
}
