/*
 * Reports the bill state as present when the attendance bill tag says the person is on vacation.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;

/**
 * 随事假单状态相关属性
 */
public class AbsenceBillState extends BillStateBase {
	@Override
	protected boolean hasBillState(AttendanceBillTag attendanceBillTag) {
		return attendanceBillTag.isOnVacation();
	}

}
