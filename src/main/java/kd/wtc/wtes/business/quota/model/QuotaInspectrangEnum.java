/*
 * Maps the stored codes A and B to the current period or the previous period as the range of
 * quality-check results.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * 计算质量检查结果范围枚举择
 *
 **/
public enum QuotaInspectrangEnum {

    CURRENT_PERIOD("A"),//当前周期
    LAST_PERIOD("B");//当前周期-1

    QuotaInspectrangEnum(String code) {
        this.code = code;
    }

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Scans every constant comparing its code, so of("B") gives LAST_PERIOD, while a null or
     * unmatched code throws KDBizException.
     */
    public static QuotaInspectrangEnum of(String code){
        QuotaInspectrangEnum[] values = values();
        for (QuotaInspectrangEnum value : values) {
            if(value.code.equals(code)){
                return value;
            }
        }
        throw new KDBizException("Argument:"+"code"+" can not be "+code);
    }
}
