/*
 * Lists the coarse positions of a time bucket relative to the shift, each with a code, a localized
 * label and a numeric id. It also maps the finer ShiftTimeBucketPropertyEnum values onto these
 * positions.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * <p> ClassDesc: 时段类别枚举（上班前、上班中、下班后）</p>
 *
 */
public enum TimeBucketPositionEnum {
    BEFORE_SHIFT("1010_S", new MultiLangEnumBridge("班次前", "TimeBucketPositionEnum_0", "wtc-wtes-business"), 1010L),
    IN_SHIFT("1020_S", new MultiLangEnumBridge("班次中", "TimeBucketPositionEnum_1", "wtc-wtes-business"), 1020L),
    IN_REST("1030_S", new MultiLangEnumBridge("间休中", "TimeBucketPositionEnum_2", "wtc-wtes-business"), 1030L),
    AFTER_SHIFT("1040_S", new MultiLangEnumBridge("班次后", "TimeBucketPositionEnum_3", "wtc-wtes-business"), 1040L),
    NON_PLAN_TIME("1050_S", new MultiLangEnumBridge("无计划时段", "TimeBucketPositionEnum_4", "wtc-wtes-business"), 1050L),
    /**
     * UNKNOWN is the only constant with a negative id.
     */
    UNKNOWN("5", new MultiLangEnumBridge("未知", "TimeBucketPositionEnum_5", "wtc-wtes-business"), -1L);
    public final String code;
    public MultiLangEnumBridge name;
    public final long id;

    TimeBucketPositionEnum(String code, MultiLangEnumBridge name, long id) {
        this.code = code;
        this.name = name;
        this.id = id;
    }


    /**
     * Package-private instance method whose result depends only on its argument, so any constant
     * can serve as the receiver; a null argument throws NullPointerException in the switch.
     * ATT_OT, NON_PLAN_TIME, TEMP and UNKNOWN all give UNKNOWN here.
     * ShiftTimeBucketPropertyEnum.genTimeBucketPosition instead gives IN_SHIFT for ATT_OT and
     * NON_PLAN_TIME for NON_PLAN_TIME.
     */
    TimeBucketPositionEnum genByShiftTimeBucketPropertyEnum(ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum) {
        TimeBucketPositionEnum timeBucketPositionEnum;
        switch (shiftTimeBucketPropertyEnum) {
            case ATTENDANCE:
            case CORE_ATT:
                timeBucketPositionEnum = IN_SHIFT;
                break;
            case BEFORE_SHIFT:
                timeBucketPositionEnum = BEFORE_SHIFT;
                break;
            case AFTER_SHIFT:
                timeBucketPositionEnum = AFTER_SHIFT;
                break;
            case REST:
                timeBucketPositionEnum = IN_REST;
                break;
            default:
                timeBucketPositionEnum = UNKNOWN;
        }
        return timeBucketPositionEnum;
    }
}
