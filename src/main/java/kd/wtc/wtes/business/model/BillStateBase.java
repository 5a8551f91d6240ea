/*
 * Tracks an attendance arrival state as a string code that each checkBillState call moves forward.
 * Subclasses decide through hasBillState whether a bucket's tag counts as clocked. The temporary
 * codes 3 and 4 hold a tentative none or all result until a call with isEnd resolves them to 0 or
 * 2. Codes 1 and 2 are left unchanged by every transition.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

public abstract class BillStateBase {
    /**未打卡未到规范班次*/
    public static final String NONE_BILL="0";
    /**部分到部分到卡或者规范班次未打卡*/
    public static final String PARTLY_BILL="1";
    /**全部到卡*/
    public static final String ALL_BILL="2";
    /**未到卡未到规范班次临时态*/
    public static final String NONE_BILL_TEMP="3";
    /**全部到卡临时态*/
    public static final String ALL_BILL_TEMP="4";

    /**
     * Starts at NONE_BILL, so the first in-shift bucket sets the first real state.
     */
    private String billState="0";

    public String getBillState() {
        return billState;
    }

    public void setBillState(String billState) {
        this.billState = billState;
    }

    /**
     * 是否有效的到离状态
     *
     * @param attendanceBillTag attendanceBillTag
     * @return boolean
     */
    protected abstract boolean hasBillState(AttendanceBillTag attendanceBillTag);

    /**
     * Handles three cases: a missing bucket merges the state, a bucket inside the shift applies
     * hasBillState, and a bucket outside the shift acts only when isEnd is true.
     */
    public void checkBillState(TimeBucket.Builder rawTimeBucketBuilder, boolean isEnd) {
        //当前期间没有记录数据,状态需叠加
        if (null == rawTimeBucketBuilder) {
            setBillStateSuperposition(isEnd);
            return;
        }
        //时间桶对当前期的定位在班次内,状态按正常方式计算
        if (rawTimeBucketBuilder.getTimeBucketPosition() == TimeBucketPositionEnum.IN_SHIFT) {
            setBillState(isEnd, rawTimeBucketBuilder);
        } else {
            //时间桶对当前期的定位不在班次内，但定位在期间内,状态按规则修正
            if (isEnd) {
                setBillStateOutOfShiftAndEnd();
            }
        }
    }

    /** 状态叠加 */
    private void setBillStateSuperposition(boolean isEnd) {
        // With no bucket, only the temporary codes move, and only at the end: 3 becomes 0 and 4
        // becomes 2.
        switch (billState) {
            case ALL_BILL: break;
            case PARTLY_BILL: break;
            case NONE_BILL:
                billState = NONE_BILL;
                break;
            case NONE_BILL_TEMP:
                billState = isEnd ? NONE_BILL : NONE_BILL_TEMP;
                break;
            case ALL_BILL_TEMP:
                billState = isEnd ? ALL_BILL : ALL_BILL_TEMP;
                break;
            default:
                break;
        }
    }

    /** 不在班次内及期末处理 */
    private void setBillStateOutOfShiftAndEnd() {
        // Outside the shift the bucket's tag is ignored, and the end call settles temporary codes
        // as in the no-bucket case.
        switch (billState) {
            case ALL_BILL: break;
            case PARTLY_BILL: break;
            case NONE_BILL: break;
            case NONE_BILL_TEMP:
                billState = NONE_BILL;
                break;
            case ALL_BILL_TEMP:
                billState = ALL_BILL;
                break;
            default:
                break;
        }
    }

    private void setBillState(boolean isEnd, TimeBucket.Builder rawTimeBucketBuilder) {
        boolean hasBill = hasBillState(rawTimeBucketBuilder.getAttendanceBillTag());
        // A mix of tagged and untagged buckets ends in PARTLY_BILL. For example, from 0 a tagged
        // bucket gives 4, then an untagged one gives 1, which no later call changes. All tagged
        // buckets give 2 at the end, and none tagged gives 0.
        switch (billState) {
            case ALL_BILL: break;
            case PARTLY_BILL: break;
            case NONE_BILL:
                if (hasBill) {
                    billState = isEnd ? ALL_BILL : ALL_BILL_TEMP;
                } else {
                    billState = isEnd ? NONE_BILL : NONE_BILL_TEMP;
                }
                break;
            case NONE_BILL_TEMP:
                if (hasBill) {
                    billState = PARTLY_BILL;
                } else {
                    billState = isEnd ? NONE_BILL : NONE_BILL_TEMP;
                }
                break;
            case ALL_BILL_TEMP:
                if (hasBill) {
                    billState = isEnd ? ALL_BILL : ALL_BILL_TEMP;
                } else {
                    billState = PARTLY_BILL;
                }
                break;
            default:
                break;
        }
    }

}
