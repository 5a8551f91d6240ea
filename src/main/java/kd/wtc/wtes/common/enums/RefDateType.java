/*
 * Turns the reference-day code on a shift time point into a day offset from the shift date, with
 * from falling back to UNKNOWN, which adds no offset.
 */
package kd.wtc.wtes.common.enums;

/**
 * 班次时间点的参考日期：时间点落在班次日期的前一日、当日还是次日（编码与班次数据的 refstartday、refendday 一致）
 */
public enum RefDateType {
    /**
     * 前日
     */
    LASTDAY("0", -1),
    /**
     * 当日
     */
    CURRENTDAY("1", 0),
    /**
     * 次日
     */
    NEXTDAY("2", 1),
    /**
     * 未知，按当日处理
     */
    UNKNOWN("X", 0),
    ;

    public final String code;

    /**
     * 相对班次日期偏移的天数
     */
    public final int refIndex;

    RefDateType(String code, int refIndex) {
        this.code = code;
        // With the shift dated day D, code "2" gives refIndex 1, meaning day D+1, and code "0"
        // gives -1, meaning day D-1.
        this.refIndex = refIndex;
    }

    public static RefDateType from(String code) {
        for (RefDateType refDateType : RefDateType.values()) {
            if (refDateType.code.equals(code)) {
                return refDateType;
            }
        }
        // Null, "X" and any unknown code land here, giving offset 0.
        return RefDateType.UNKNOWN;
    }
}
