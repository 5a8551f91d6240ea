// Stand-in for the start/end methods of a time range on leave bills (kd.wtc.wtbs.common.enums.wtctimerange): fields "entrystartmethod"/"entryendmethod".
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {

    HALF_UP("1"),
    HALF_DOWN("2"),
    CUSTOM("3");

    public final String value;

    WtcTimeRangeBtnTypeEnum(String value) {
        this.value = value;
    }
}
