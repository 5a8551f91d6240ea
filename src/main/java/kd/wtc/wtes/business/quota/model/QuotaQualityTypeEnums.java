/*
 * Maps codes A and B to the two quality types of attendance control: limit by project or limit by
 * condition.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * 考勤管控考勤质量类型
 */
public enum QuotaQualityTypeEnums {

    LIMIT_PROJECT("A"),//限制项目枚举
    LIMIT_CONDITION("B");//限制条件枚举

    private String code;

    QuotaQualityTypeEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Matches on code in declaration order, so of("A") yields LIMIT_PROJECT, while null or an
     * unknown code throws KDBizException naming it.
     */
    public static QuotaQualityTypeEnums of(String code){
        QuotaQualityTypeEnums[] values = values();
        for (QuotaQualityTypeEnums value : values) {
            if(value.code.equals(code)){
                return value;
            }
        }
        throw new KDBizException("Argument:"+"code" + " can not be "+code);
    }
}
