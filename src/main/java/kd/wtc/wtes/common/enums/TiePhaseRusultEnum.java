/*
 * Decides how a phase's results merge with earlier phases' results for the same attendance item,
 * read from the accounting plan's stage setting.
 */
package kd.wtc.wtes.common.enums;

/**
 * 核算阶段结果的处理方式（核算方案阶段的 phaseresultdeal）
 */
public enum TiePhaseRusultEnum {
    /**
     * 覆盖：同一考勤项目取本阶段的结果覆盖之前阶段的结果
     */
    OVERROAD("1"),
    /**
     * 累加：同一考勤项目各阶段的结果全部累加
     */
    ADDALL("2"),
    ;

    private final String code;

    TiePhaseRusultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取处理方式，未设置或无法识别时按覆盖处理
     */
    public static TiePhaseRusultEnum from(String code) {
        for (TiePhaseRusultEnum resultEnum : TiePhaseRusultEnum.values()) {
            if (resultEnum.code.equals(code)) {
                return resultEnum;
            }
        }
        // Only "2" selects ADDALL; "1", null and any other code yield OVERROAD.
        return OVERROAD;
    }
}
