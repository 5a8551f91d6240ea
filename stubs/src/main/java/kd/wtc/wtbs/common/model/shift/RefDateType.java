// Stand-in for the reference day of a shift time point (kd.wtc.wtbs.common.model.shift): previous, same or next day of the shift date.
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {

    LASTDAY("0", -1),
    CURRENTDAY("1", 0),
    NEXTDAY("2", 1);

    public final String code;
    private final int offsetDays;

    RefDateType(String code, int offsetDays) {
        this.code = code;
        this.offsetDays = offsetDays;
    }

    public String getCode() {
        return code;
    }

    /** Days to add to the shift date. */
    public int getOffsetDays() {
        return offsetDays;
    }

    /** The constant with the code; null for an unknown code. */
    public static RefDateType from(String code) {
        if (code == null) {
            return null;
        }
        for (RefDateType t : values()) {
            if (t.code.equals(code.trim())) {
                return t;
            }
        }
        return null;
    }
}
