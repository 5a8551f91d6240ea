/*
 * Maps stored codes to the two ways a quota limit is expressed: A for a fixed value, B for a
 * percentage.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

public enum QuotaLimitMethodEnums {
    FIXED_VALE("A"),//固定值
    PERCENTAGE("B");//百分比

    private String code;

    QuotaLimitMethodEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the constant whose code equals the argument; null or any other code ends in
     * KDBizException.
     */
    public static QuotaLimitMethodEnums of(String code){
        QuotaLimitMethodEnums[] values = values();
        for (QuotaLimitMethodEnums value : values) {
            if(value.code.equals(code)){
                return value;
            }
        }
        throw new KDBizException("Argument:"+"code" + " can not be "+code);
    }
}
