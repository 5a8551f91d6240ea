/*
 * Validity state of a quota item, each constant paired with a string code; of turns a stored code
 * back into a constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;

/**
 * 额度项目状态
 */
public enum QuotaAttItemStatus {

    /**
     * 有效
     */
    EFFECT("0"),

    /**
     * 失效
     */
    LOSE_EFFECT("1");

    private String code;

    QuotaAttItemStatus(String code) {
        this.code = code;
    }

    /**
     * An empty code yields EFFECT; "0" gives EFFECT, "1" gives LOSE_EFFECT, and any other code
     * throws KDBizException.
     */
    public static QuotaAttItemStatus of(String code) {
        if (StringUtils.isEmpty(code)) {
            return EFFECT;
        }
        QuotaAttItemStatus[] values = values();
        for (QuotaAttItemStatus value : values) {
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
