// Stand-in for the bill/base-data status codes (kd.wtc.wtbs.common.enums): "A" saved, "B" submitted, "C" audited.
package kd.wtc.wtbs.common.enums;

public enum DataStatus {

    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
