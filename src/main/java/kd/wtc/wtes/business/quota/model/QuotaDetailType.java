/*
 * Maps quota detail kinds to their stored string codes. The codes are not in declaration order, so
 * lookups must go through of() and never rely on ordinal.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

public enum QuotaDetailType {

    /**
     * 当期生成
     */
    CUR_PERIOD_GEN("DT-000"),

    /**
     * 上期结转下期
     */
    PRE_PERIOD_CARRY_DOWN("DT-001"),

    /**
     * 上期透支
     */
    PRE_OVERDRAFT("DT-003"),

    /**
     * 手动给假
     */
    MANUAL_GIVE("DT-002"),

    /**
     * 单据结算
     */
    BO_SETTLEMENT("DT-005"),

    /**
     * 单据期末结转
     */
    BO_PERIOD_CARRY_DOWN("DT-006"),

    INIT_PERIOD_GEN("DT-007"),

    INIT_PRE_PERIOD_CARRY_DOWN("DT-008");

    public final String code;

    QuotaDetailType(String code) {
        this.code = code;
    }

    /**
     * Scans every constant in turn; an unknown code, or null, matches none, so it throws
     * KDBizException.
     */
    public static QuotaDetailType of(String code) {
        QuotaDetailType[] values = QuotaDetailType.values();
        for (QuotaDetailType value : values) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be " + code);
    }

    public String getCode() {
        return code;
    }
}
