// Stand-in for the dated schedules of an attendance file (kd.wtc.wtbs.common.enums): the key is also the field of the schedule row holding the value.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {

    CARD("attcard"),
    MODE("attmode"),
    PERIOD("attperiod"),
    TZ("tz");

    private final String key;

    AttFileScheduleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
