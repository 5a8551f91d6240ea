// Stand-in for the sibling module wtbs' assign type enum (kd.wtc.wtbs.business.cirenum): which end of a cycle its quota is assigned to.
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;

public enum AssignTypeEnum {
    /** assigned to the day the cycle begins */
    CYCLE_BEGIN("begin", "周期开始日"),
    /** assigned to the day the cycle ends */
    CYCLE_END("end", "周期结束日");

    private final String nameCode;
    private final String name;

    AssignTypeEnum(String nameCode, String name) {
        this.nameCode = nameCode;
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static AssignTypeEnum getByNameCode(String nameCode) {
        for (AssignTypeEnum value : values()) {
            if (value.nameCode.equalsIgnoreCase(String.valueOf(nameCode)) || value.name().equalsIgnoreCase(String.valueOf(nameCode))) {
                return value;
            }
        }
        return null;
    }

    /** The cycle day the quota is assigned to: the begin or the end of the sequence (a copy, the inputs stay untouched). */
    public static Calendar getDateByType(AssignTypeEnum type, Calendar seqBegin, Calendar seqEnd) {
        Calendar src = type == CYCLE_END ? seqEnd : seqBegin;
        Calendar res = Calendar.getInstance();
        res.setTimeInMillis(src.getTimeInMillis());
        return res;
    }
}
