/*
 * Maps stored codes "A" and "B" to constants with localized labels, with DEAL_ERROR as the
 * fallback for any other code. getDesc loads the label through the bridge on each call rather than
 * caching text.
 */
package kd.wtc.wtes.business.model.rlexenum;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public enum ExDealMethodEnum {

    DEAL_TYPE_A(new MultiLangEnumBridge("按实际时长", "ExDealMethodEnum_0", "wtc-wtes-business"), "A"),
    DEAL_TYPE_B(new MultiLangEnumBridge("指定时长", "ExDealMethodEnum_1", "wtc-wtes-business"), "B"),
    DEAL_ERROR(new MultiLangEnumBridge("错误", "ExDealMethodEnum_2", "wtc-wtes-business"), "error");

    private final MultiLangEnumBridge desc;

    private final String code;

    ExDealMethodEnum(MultiLangEnumBridge desc, String code) {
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
     * Scans values() in declaration order and returns DEAL_ERROR instead of null, so "C", "" and
     * null (equals on null is false) all yield DEAL_ERROR.
     */
    public static ExDealMethodEnum getByCode(String code) {
        for (ExDealMethodEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return DEAL_ERROR;
    }
}
