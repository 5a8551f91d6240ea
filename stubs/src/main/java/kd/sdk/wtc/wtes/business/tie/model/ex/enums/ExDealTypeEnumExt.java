// Stand-in for the Cosmic SDK enum of exception deal types shown to extensions (codes as the engine's ExDealTypeEnum).
package kd.sdk.wtc.wtes.business.tie.model.ex.enums;

public enum ExDealTypeEnumExt {
    DEAL_TYPE_A("A"),
    DEAL_TYPE_B("B"),
    DEAL_ERROR("error");

    private final String code;

    ExDealTypeEnumExt(String code) {
        this.code = code;
    }

    /** The deal type with this code; DEAL_ERROR when the code is unknown, null when it is null. */
    public static ExDealTypeEnumExt getByCode(String code) {
        if (code == null) {
            return null;
        }
        for (ExDealTypeEnumExt value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return DEAL_ERROR;
    }
}
