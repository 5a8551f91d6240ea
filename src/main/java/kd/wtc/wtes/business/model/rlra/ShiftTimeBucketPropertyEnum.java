/*
 * Enumerates the time-bucket types with a localized label, a string code and a numeric id for
 * each. A walk over card points can call switchShiftTimeBucketPropertyStatus on the current
 * constant for each point to get the next bucket type. genTimeBucketPosition then reduces a bucket
 * type to the coarser TimeBucketPositionEnum.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * 时段类型枚举类
 */
public enum ShiftTimeBucketPropertyEnum {
    ATTENDANCE(       new MultiLangEnumBridge("普通出勤时段", "ShiftTimeBucketPropertyEnum_0", "wtc-wtes-business"), "1020_01_S", 102001L),
    CORE_ATT(         new MultiLangEnumBridge("核心出勤时段", "ShiftTimeBucketPropertyEnum_1", "wtc-wtes-business"), "1020_02_S",  102002L),
    ATT_OT(           new MultiLangEnumBridge("班次内加班时段", "ShiftTimeBucketPropertyEnum_2", "wtc-wtes-business"), "1020_03_S",  102003L),
    REST(             new MultiLangEnumBridge("休息时段", "ShiftTimeBucketPropertyEnum_3", "wtc-wtes-business"), "1030_01_S",  103001L),
    BEFORE_SHIFT(     new MultiLangEnumBridge("(班次外)班次前", "ShiftTimeBucketPropertyEnum_4", "wtc-wtes-business"), "1010_01_S",  101001L),
    AFTER_SHIFT(      new MultiLangEnumBridge("(班次外)班次后", "ShiftTimeBucketPropertyEnum_5", "wtc-wtes-business"), "1040_01_S",  104001L),
    NON_PLAN_TIME(    new MultiLangEnumBridge("无计划时段", "ShiftTimeBucketPropertyEnum_6", "wtc-wtes-business"), "1050_01_S",  105001L),
    TEMP(             new MultiLangEnumBridge("中间(临时)状态", "ShiftTimeBucketPropertyEnum_7", "wtc-wtes-business"), "6",  6L),
    UNKNOWN(          new MultiLangEnumBridge("未知状态", "ShiftTimeBucketPropertyEnum_8", "wtc-wtes-business"), "7",  7L);
    private static final Log LOGGER = LogFactory.getLog(ShiftTimeBucketPropertyEnum.class);
    public MultiLangEnumBridge name;
    public final String code;
    public final long id;

    ShiftTimeBucketPropertyEnum(MultiLangEnumBridge name, String code, long id) {
        this.name = name;
        this.code = code;
        this.id = id;
    }

    /**
     * 根据卡点类型切换时段性质，未识别的卡点类型保持当前时段性质
     */
    public ShiftTimeBucketPropertyEnum switchShiftTimeBucketPropertyStatus(AbstractCardPoint cardPoint, boolean offNonPlan) {
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum;
        if (offNonPlan) {
            shiftTimeBucketPropertyEnum = NON_PLAN_TIME;
        } else {
            int pointType = cardPoint.getPointType();
            switch (pointType) {
                case 2:
                case 3:
                case 15:
                case 19:
                case 21:
                case 22:
                case 25:
                case 49:
                    shiftTimeBucketPropertyEnum = ATTENDANCE;
                    break;
                case 10:
                case 11:
                case 16:
                case 18:
                case 20:
                case 23:
                case 24:
                case 26:
                case 44:
                    shiftTimeBucketPropertyEnum = AFTER_SHIFT;
                    break;
                case 14:
                    shiftTimeBucketPropertyEnum = REST;
                    break;
                case 17:
                    shiftTimeBucketPropertyEnum = CORE_ATT;
                    break;
                case 29:
                case 48:
                    shiftTimeBucketPropertyEnum = NON_PLAN_TIME;
                    break;
                case 43:
                    shiftTimeBucketPropertyEnum = ATT_OT;
                    break;
                default:
                    shiftTimeBucketPropertyEnum = this;
            }
        }
        return shiftTimeBucketPropertyEnum;
    }

    /**
     * ATTENDANCE, CORE_ATT and ATT_OT all count as IN_SHIFT. BEFORE_SHIFT, AFTER_SHIFT and
     * NON_PLAN_TIME map to the positions of the same name, REST maps to IN_REST, and TEMP and
     * UNKNOWN both fall to UNKNOWN.
     */
    public TimeBucketPositionEnum genTimeBucketPosition() {
        TimeBucketPositionEnum timeBucketPositionEnum;
        switch (this) {
            case ATTENDANCE:
            case CORE_ATT:
            case ATT_OT:
                timeBucketPositionEnum = TimeBucketPositionEnum.IN_SHIFT;
                break;
            case BEFORE_SHIFT:
                timeBucketPositionEnum = TimeBucketPositionEnum.BEFORE_SHIFT;
                break;
            case AFTER_SHIFT:
                timeBucketPositionEnum = TimeBucketPositionEnum.AFTER_SHIFT;
                break;
            case REST:
                timeBucketPositionEnum = TimeBucketPositionEnum.IN_REST;
                break;
            case NON_PLAN_TIME:
                timeBucketPositionEnum = TimeBucketPositionEnum.NON_PLAN_TIME;
                break;
            default:
                timeBucketPositionEnum = TimeBucketPositionEnum.UNKNOWN;
        }
        return timeBucketPositionEnum;
    }
}
