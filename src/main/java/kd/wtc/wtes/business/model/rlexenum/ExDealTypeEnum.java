/*
 * Maps stored codes "A" and "B" to constants with localized labels, with DEAL_ERROR as the
 * fallback for any unmatched code. getDesc loads the label through the bridge on each call, so the
 * text follows the current language.
 */
package kd.wtc.wtes.business.model.rlexenum;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 超时处理
 */
public enum ExDealTypeEnum {

    DEAL_TYPE_A(new MultiLangEnumBridge("非阶梯式", "ExDealTypeEnum_0", "wtc-wtes-business"), "A"),
    DEAL_TYPE_B(new MultiLangEnumBridge("阶梯式", "ExDealTypeEnum_1", "wtc-wtes-business"), "B"),
    DEAL_ERROR(new MultiLangEnumBridge("错误", "ExDealTypeEnum_2", "wtc-wtes-business"), "error");

    private MultiLangEnumBridge desc;

    private final String code;

    ExDealTypeEnum(MultiLangEnumBridge desc, String code) {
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
     * Linear scan over values(); an unknown code or null never returns null but DEAL_ERROR, so
     * callers can switch on the result without a null check.
     */
    public static ExDealTypeEnum getByCode(String code) {
        for (ExDealTypeEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return DEAL_ERROR;
    }
}
