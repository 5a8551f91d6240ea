/*
 * Holds the same bit states that AttendanceBillTag uses, as an enum: each of the eight constants
 * is one combination of business trip (1), vacation (2) and overtime (4), with a display name.
 * Adding or clearing a flag computes the new bit value and maps it back to the constant with that
 * code. A walk over card points therefore moves between constants and carries no bill ids.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * 考勤模型：考勤状态信息
 *
 */
public enum BillTagEnum {
	/**
	 * 无单状态
	 */
	NO_STATUS(new MultiLangEnumBridge("无单据", "BillTagEnum_0", "wtc-wtes-business")
			, 0),
	/**
	 * 1出差
	 */
	ON_BUSINESS(new MultiLangEnumBridge("{0}", "BillTagEnum_1", "wtc-wtes-business",
										new Object[]{BillTypeEnum.EVECTIONBILL})
			, 1),
	/**
	 * 2休假
	 */
	VACATION(new MultiLangEnumBridge("休假", "BillTagEnum_2", "wtc-wtes-business")
			, 2),
	/**
	 * 4加班
	 */
	OVERTIME(new MultiLangEnumBridge("加班", "BillTagEnum_3", "wtc-wtes-business")
			, 4),
	/**
	 * 3出差+休假
	 */
	BUSINESS_VACATION(new MultiLangEnumBridge("{0}+休假", "BillTagEnum_4", "wtc-wtes-business",
											  new Object[]{BillTypeEnum.EVECTIONBILL})
			, ON_BUSINESS.code | VACATION.code),
	/**
	 * 5出差+加班
	 */
	BUSINESS_OVERTIME(new MultiLangEnumBridge("{0}+加班", "BillTagEnum_5", "wtc-wtes-business",
											  new Object[]{BillTypeEnum.EVECTIONBILL})
			, ON_BUSINESS.code | OVERTIME.code),
	/**
	 * 6休假+加班
	 */
	VACATION_OVERTIME(new MultiLangEnumBridge("休假+加班", "BillTagEnum_6", "wtc-wtes-business")
			, VACATION.code | OVERTIME.code),
	/**
	 * 7出差+休假+加班
	 */
	BUSINESS_VACATION_OVERTIME(new MultiLangEnumBridge("休假+{0}+加班", "BillTagEnum_7", "wtc-wtes-business",
													   new Object[]{BillTypeEnum.EVECTIONBILL})
			, ON_BUSINESS.code | VACATION.code | OVERTIME.code);

	/** 名称 */
	public MultiLangEnumBridge name;
	/** 值 */
	public final int code;

	/**
	 * name is public and not final, so it can be reassigned on the shared constant.
	 */
	BillTagEnum(MultiLangEnumBridge name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * 是否出差状态
	 */
	boolean isOnBusiness() {
		return hasStatus(ON_BUSINESS);
	}

	/**
	 * 是否休假状态
	 */
	boolean isOnVacation() {
		return hasStatus(VACATION);
	}

	/**
	 * 是否加班状态
	 */
	boolean isOverTime() {
		return hasStatus(OVERTIME);
	}

	/**
	 * 判断是否包含某些标志位
	 */
	boolean hasStatus(BillTagEnum billTag) {
		// True when all bits of billTag are in this code. BUSINESS_OVERTIME (5) contains OVERTIME
		// (4) but not VACATION_OVERTIME (6), since 5&6=4.
		return ((billTag.code & this.code) == billTag.code);
	}

	/**
	 * 直接设置状态
	 */
	BillTagEnum of(int status) {
		for (BillTagEnum billTagEnum : BillTagEnum.values()) {
			if (billTagEnum.code == status) {
				return billTagEnum;
			}
		}
		return NO_STATUS;
	}

	/**
	 * 增加状态
	 */
	BillTagEnum addStatus(BillTagEnum status) {
		return of(this.code | status.code);
	}

	/**
	 * 清除状态
	 */
	BillTagEnum clearStatus(BillTagEnum status) {
		// XOR removes the flag only when it is present: clearing VACATION from BUSINESS_VACATION
		// gives 3^2=1, which is ON_BUSINESS.
		return of(this.code ^ status.code);
	}

	/**
	 * 增加出差状态
	 */
	BillTagEnum addBusinessStatus() {
		return addStatus(ON_BUSINESS);
	}

	/**
	 * 增加休假状态
	 */
	BillTagEnum addVacationStatus() {
		return addStatus(VACATION);
	}

	/**
	 * 增加加班状态
	 */
	BillTagEnum addOverTimeStatus() {
		return addStatus(OVERTIME);
	}

	/**
	 * 清除出差状态
	 */
	BillTagEnum clearBusinessStatus() {
		return clearStatus(ON_BUSINESS);
	}

	/**
	 * 清除休假状态
	 */
	BillTagEnum clearVacationStatus() {
		return clearStatus(VACATION);
	}

	/**
	 * 清除加班状态
	 */
	BillTagEnum clearOverTimeStatus() {
		return clearStatus(OVERTIME);
	}

	/**
	 * 根据打卡点类型切换标签
	 */
	public BillTagEnum switchAttendanceBillTag(AbstractCardPoint cardPoint) {
		BillTagEnum billTag;
		switch (cardPoint.getPointType()) {
			// 休假开始
			case 31:
				billTag = this.addVacationStatus();
				break;
			// 休假结束
			case 32:
				billTag = this.clearVacationStatus();
				break;
			// 出差开始
			case 33:
				billTag = this.addBusinessStatus();
				break;
			// 出差结束
			case 34:
				billTag = this.clearBusinessStatus();
				break;
			// 加班开始
			case 27:
				billTag = this.addOverTimeStatus();
				break;
			// 加班结束
			case 28:
				billTag = this.clearOverTimeStatus();
				break;
			default:
				//其他状态
				billTag = this;
		}
		return billTag;
	}

	/**
	 * Unlike of, an unmatched code returns null rather than NO_STATUS.
	 */
	public static BillTagEnum getByCode(int code) {

		for (BillTagEnum billTagEnum : BillTagEnum.values()) {
			if (billTagEnum.code == code) {
				return billTagEnum;
			}
		}
		return null;
	}
}
