// Stand-in for the start/end methods of a time range on leave bills (kd.wtc.wtbs.common.enums.wtctimerange): fields "entrystartmethod"/"entryendmethod"; codes as BillTimeBuckSplitServiceImpl splits them ("0" up to the shift's middle point, "1" from it, "2" whole day, "3" custom times).
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {

    HALF_UP("0"),
    HALF_DOWN("1"),
    CUSTOM("3");

    public final String value;

    WtcTimeRangeBtnTypeEnum(String value) {
        this.value = value;
    }
}
