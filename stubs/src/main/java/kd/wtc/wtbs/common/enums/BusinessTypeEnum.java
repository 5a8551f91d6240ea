// Stand-in for the bill business types of the quota service (kd.wtc.wtbs.common.enums).
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {

    VACATION("VA");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
