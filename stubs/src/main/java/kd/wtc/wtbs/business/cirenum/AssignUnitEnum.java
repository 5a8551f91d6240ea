// Stand-in for the sibling module wtbs' assign unit enum (kd.wtc.wtbs.business.cirenum): the granularity an assign date is written in.
package kd.wtc.wtbs.business.cirenum;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public enum AssignUnitEnum {
    ASSIGN_UNIT_YEAR("year", "yyyy"),
    ASSIGN_UNIT_MONTH("month", "yyyy-MM"),
    ASSIGN_UNIT_DAY("day", "yyyy-MM-dd");

    private final String nameCode;
    private final String pattern;

    AssignUnitEnum(String nameCode, String pattern) {
        this.nameCode = nameCode;
        this.pattern = pattern;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static AssignUnitEnum getByNameCode(String nameCode) {
        for (AssignUnitEnum value : values()) {
            if (value.nameCode.equalsIgnoreCase(String.valueOf(nameCode)) || value.name().equalsIgnoreCase(String.valueOf(nameCode))) {
                return value;
            }
        }
        return null;
    }

    /** The assign date of a cycle day written in the unit's granularity (year "2024", month "2024-03", day "2024-03-01"). */
    public static String getAssignDate(Calendar calendar, AssignUnitEnum unit) {
        if (calendar == null) {
            return null;
        }
        AssignUnitEnum u = unit == null ? ASSIGN_UNIT_DAY : unit;
        return new SimpleDateFormat(u.pattern).format(calendar.getTime());
    }
}
