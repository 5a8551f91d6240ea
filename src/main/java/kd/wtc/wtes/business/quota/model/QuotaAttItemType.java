/*
 * Kinds of quota result items, each carrying a public code of the form "LB-" plus three digits; of
 * looks a constant up by that code.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * 额度返回项目类型，如额度、额度使用、额度超时、额度超支
 */
public enum QuotaAttItemType {

    /**
     * 标准额度
     */
    STANDARD("LB-000"),

    /**
     * 额度使用
     */
    DURATION_ENJOYMENT("LB-001"),

    /**
     * 额度超时
     */
    ENJOY_OVERDRAFT("LB-002"),

    /**
     * 可用额度
     */
    AVAILABLE("LB-003"),

    /**
     * Declaration order does not follow code numbers: EXCEEDING (LB-007) comes before USING
     * (LB-005), and FREEZE (LB-004) comes after EXPIRE (LB-008), so ordinal() cannot stand in for
     * the code.
     */
    EXCEEDING("LB-007"),

    /**
     * 已用额度
     */
    USING("LB-005"),

    /**
     * 超支
     */
    OVERDRAWN("LB-006"),

    /**
     * 额度失效
     */
    EXPIRE("LB-008"),

    /**
     * 额度冻结
     */
    FREEZE("LB-004"),

    OVERDRAW_AVAILABLE("LB-009"),

    OVERDRAW_STANDARD("LB-010"),

    CARRYDOWN_EXPIRE("LB-011"),
    CARRYDOWN_DURATION("LB-012"),

    IN_CONVERSION("LB-013"),

    QUIT_CONVERSION("LB-014"),

    QUIT_CODE("LB-015"),

    QUIT_DEPART("LB-016"),

    INVALID_VALUE_ITEM("LB-017"),

    INVALID_OD_VALUE_ITEM("LB-018"),
    /**
     * 额度清算
     */
    QUIT_SETTLEMENT("LB-019");

    public final String code;

    QuotaAttItemType(String code) {
        this.code = code;
    }

    /**
     * Exact, case-sensitive match with no default: an unknown code, null included, ends the loop
     * and throws KDBizException.
     */
    public static QuotaAttItemType of(String code) {
        QuotaAttItemType[] values = values();
        for (QuotaAttItemType value : values) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be " + code);
    }
}
