/*
 * Treats a bill as travel state exactly when the attendance bill tag reports isOnBusiness.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;

/**
 * 出差申请数据
 */
public class TravelBillState extends BillStateBase {

    @Override
    protected boolean hasBillState(AttendanceBillTag attendanceBillTag)
    {
        return attendanceBillTag.isOnBusiness();
    }
}
