// Stand-in for the sibling module wtbs' cycle unit enum (kd.wtc.wtbs.business.cirenum): the unit a quota cycle repeats by.
package kd.wtc.wtbs.business.cirenum;

public enum CircleUnitEnum {
    CIRCLE_UNIT_DAY("day", "日"),
    CIRCLE_UNIT_WEEK("week", "周"),
    CIRCLE_UNIT_MONTH("month", "月"),
    CIRCLE_UNIT_YEAR("year", "年"),
    CIRCLE_UNIT_PERIOD("period", "考勤期间");

    private final String nameCode;
    private final String name;

    CircleUnitEnum(String nameCode, String name) {
        this.nameCode = nameCode;
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static CircleUnitEnum getByNameCode(String nameCode) {
        for (CircleUnitEnum value : values()) {
            if (value.nameCode.equalsIgnoreCase(String.valueOf(nameCode)) || value.name().equalsIgnoreCase(String.valueOf(nameCode))) {
                return value;
            }
        }
        return null;
    }
}
