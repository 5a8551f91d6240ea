/*
 * Maps an accounting step's calculation rule code to the unit type that runs the step, either an
 * implementation class or a formula.
 */
package kd.wtc.wtes.common.enums;

/**
 * 核算步骤的计算规则类型（核算步骤的 calrule），决定步骤执行单元的类型
 */
public enum CalculRuleTypeEnum {
    /**
     * 按实现类计算
     */
    CLASS("1", "class"),
    /**
     * 按公式计算
     */
    FORMULA("2", "formula"),
    ;

    private final String code;

    /**
     * 执行单元类型（TieStepConfig.tieUnitType）
     */
    private final String value;

    CalculRuleTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按计算规则编码（或执行单元类型）取枚举，无法识别时按实现类处理
     */
    public static CalculRuleTypeEnum from(String calrule) {
        for (CalculRuleTypeEnum typeEnum : CalculRuleTypeEnum.values()) {
            // Either form is accepted: "2", "formula" and "FORMULA" all resolve to FORMULA, while
            // null or any unknown value ends at the CLASS fallback.
            if (typeEnum.code.equals(calrule) || typeEnum.value.equalsIgnoreCase(calrule)) {
                return typeEnum;
            }
        }
        return CLASS;
    }
}
