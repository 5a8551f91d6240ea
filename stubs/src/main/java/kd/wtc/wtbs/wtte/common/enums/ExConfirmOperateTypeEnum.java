// Stand-in for the operation types of exception confirmation records (kd.wtc.wtbs.wtte.common.enums).
package kd.wtc.wtbs.wtte.common.enums;

public enum ExConfirmOperateTypeEnum {

    CONFIRM("1");

    private final String code;

    ExConfirmOperateTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ExConfirmOperateTypeEnum getEnumByCode(String code) {
        for (ExConfirmOperateTypeEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
