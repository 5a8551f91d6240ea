/*
 * Names a shift's shift system by its one-letter code and gives a display name per language, with
 * from returning UNKNOWN for codes it does not know.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 班制类型（班次的 shifttype），决定时段切分策略
 */
public enum ShiftType {
    /**
     * 固定班制
     */
    FIXSHIFT("A", new MultiLangEnumBridge("固定班制", "ShiftType_0", "wtc-wtes-business"), "Fixed shift"),
    /**
     * 弹性班制（无核心时段）
     */
    FLEXSHIFT("B", new MultiLangEnumBridge("弹性班制", "ShiftType_1", "wtc-wtes-business"), "Flexible shift"),
    /**
     * 部分弹性班制（有核心时段）
     */
    PARFLEXSHIFT("C", new MultiLangEnumBridge("部分弹性班制", "ShiftType_2", "wtc-wtes-business"), "Partially flexible shift"),
    /**
     * 未知
     */
    UNKNOWN("X", new MultiLangEnumBridge("未知", "ShiftType_3", "wtc-wtes-business"), "Unknown"),
    ;

    public final String code;

    /**
     * Multi-language name loaded on demand; englishName is a fixed text used for English locales.
     */
    private final MultiLangEnumBridge name;

    private final String englishName;

    ShiftType(String code, MultiLangEnumBridge name, String englishName) {
        this.code = code;
        this.name = name;
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按语言取名称：英文环境返回英文名称，其余返回中文名称
     *
     * @param lang 语言，如 zh_CN、en_US
     */
    public String getNameForLang(String lang) {
        // Only the language prefix is checked, ignoring case: "en_US", "EN" and "en-GB" all give
        // the English name, while "zh_CN" or null fall back to the multi-language name.
        if (lang != null && lang.toLowerCase().startsWith("en")) {
            return englishName;
        }
        return name.loadKDString();
    }

    public static ShiftType from(String code) {
        for (ShiftType shiftType : ShiftType.values()) {
            if (shiftType.code.equals(code)) {
                return shiftType;
            }
        }
        // A null or unknown code such as "D" gives UNKNOWN rather than null, so callers always get
        // a constant.
        return ShiftType.UNKNOWN;
    }
}
