// Stand-in for the data status of history-model versions (kd.wtc.wtbs.common.enums): field "datastatus".
package kd.wtc.wtbs.common.enums;

public enum HisDataStatus {

    SCHEDULE_EFFECTIVE("0"),
    EFFECTIVE("1"),
    EXPIRATION("2");

    public final String code;

    HisDataStatus(String code) {
        this.code = code;
    }
}
