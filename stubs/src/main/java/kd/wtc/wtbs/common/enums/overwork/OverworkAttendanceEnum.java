// Stand-in for the preset attendance items the calculation writes itself (kd.wtc.wtbs.common.enums.overwork): item boid and number.
package kd.wtc.wtbs.common.enums.overwork;

public enum OverworkAttendanceEnum {

    OTHER(1991010L, "AI_OTHER"),
    OT_INVALID(1991020L, "AI_OT_INVALID"),
    OT_WORKHOLIDATTID(1991030L, "AI_OT_WORKHOLID"),
    OT_HOILDWORKATTID(1991040L, "AI_OT_HOLIDWORK"),
    OT_WORKRESTATTID(1991050L, "AI_OT_WORKREST"),
    OT_RESTWORKATTID(1991060L, "AI_OT_RESTWORK"),
    TL_INVALID(1991070L, "AI_TL_INVALID"),
    VA_ROUNDED_DIFF(1991080L, "AI_VA_ROUNDED_DIFF");

    private final Long bid;
    private final String number;

    OverworkAttendanceEnum(Long bid, String number) {
        this.bid = bid;
        this.number = number;
    }

    /** Boid of the attendance item. */
    public Long getBid() {
        return bid;
    }

    /** Number of the attendance item. */
    public String getNumber() {
        return number;
    }
}
