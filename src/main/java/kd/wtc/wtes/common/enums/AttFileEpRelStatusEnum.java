/*
 * Lists the data status codes of the employment records linked to an attendance file, with from
 * turning a stored status string into its constant.
 */
package kd.wtc.wtes.common.enums;

/**
 * 考勤档案关联的任职经历（empposorgrel）的数据状态
 */
public enum AttFileEpRelStatusEnum {
    /**
     * 已废弃
     */
    DISCARD("-1"),
    /**
     * 待生效
     */
    SCHEDULE_EFFECTIVE("0"),
    /**
     * 生效中
     */
    EFFECTIVE("1"),
    /**
     * 已失效
     */
    EXPIRATION("2"),
    ;

    public final String code;

    AttFileEpRelStatusEnum(String code) {
        this.code = code;
    }

    /**
     * 按数据状态取枚举，为空或无法识别时返回 null
     */
    public static AttFileEpRelStatusEnum from(String datastatus) {
        for (AttFileEpRelStatusEnum statusEnum : AttFileEpRelStatusEnum.values()) {
            // equals is called on the constant's code, so a null argument causes no exception; it
            // simply matches nothing and ends at the null return.
            if (statusEnum.code.equals(datastatus)) {
                return statusEnum;
            }
        }
        return null;
    }
}
