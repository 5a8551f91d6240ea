/*
 * Tracks which bills (business trip, vacation, overtime) cover the current punch-card point while
 * points are walked in order, as a bit set plus the ids of each active bill.
 * switchAttendanceBillTag reads a point's type and returns a new tag with the matching flag added
 * or cleared. Because of works on a clone, the add and clear methods change only the copy, and the
 * shared NOSTATUSTAG start value stays at status zero. toNumberList turns the active flags into
 * status codes.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
* @Description 带单打卡计算时，每个打卡时间点的“标签”，对提算之间传递参数
*
*/
public class AttendanceBillTag implements Cloneable {
	/** 无状态 */
	private static final int NO_STATUS = 0;
	/** 出差状态 */
	public static final int ON_BUSINESS = 1;
	/** 休假状态 */
	public static final int VACATION = 2;
	/** 加班状态 */
	public static final int OVERTIME = 4;
	/** 出差+休假 */
	private static final int BUSINESS_VACATION = 3;
	/** 出差+加班 */
	private static final int BUSINESS_OVERTIME = 5;
	/** 休假+加班 */
	private static final int VACATION_OVERTIME = 6;
	/** 出差+休假+加班 */
	private static final int BUSINESS_VACATION_OVERTIME = 7;
	/** 申请单编码 */
	private static final String TL_NUMBER = "1030_S";
	/** 休假单编码 */
	private static final String VA_NUMBER = "1020_S";
	/** 加班单编码 */
	private static final String OT_NUMBER = "1010_S";
	/** 构造函数 */
	private AttendanceBillTag(int status) {
		this.status = status;
	}
	/** 构建状态和编码的对应关系 */
	private static final Map<Integer, String> NUMBER_MAP = new HashMap<>(5);
	static {
		NUMBER_MAP.put(ON_BUSINESS, TL_NUMBER);
		NUMBER_MAP.put(VACATION, VA_NUMBER);
		NUMBER_MAP.put(OVERTIME, OT_NUMBER);
	}
	/** 无单状态的默认对象 */
	public static final AttendanceBillTag NOSTATUSTAG = new AttendanceBillTag(NO_STATUS);
	/** 所处的单据状态，按位组合出差、休假、加班 */
	private int status;
	/** 所处的申请单ID */
	private long tlBillId;
	private long tlBillEntryId;
	/** 所处的加班单ID */
	private long otBillId;
	private long otBillEntryId;
	/** 所处的休假单ID */
	private long vaBillId;
	private long vaBillEntryId;
	/** 申请单的单据模型ID */
	private long tlBillTypeId;
	/** 加班单的单据模型ID */
	private long otBillTypeId;
	/** 休假单的单据模型ID */
	private long vaBillTypeId;
	/** 是否出差状态 */
	public boolean isOnBusiness() {
		return hasStatus(ON_BUSINESS);
	}
	/** 是否休假状态 */
	public boolean isOnVacation() {
		return hasStatus(VACATION);
	}
	/** 是否加班状态 */
	public boolean isOverTime() {
		return hasStatus(OVERTIME);
	}

	/** 判断是否包含某些标志位 */
	boolean hasStatus(int status) {
		// True only when every bit of the argument is set. With status 5, hasStatus(4) gives 5&4=4
		// (true), while hasStatus(3) gives 1 (false); hasStatus(0) is always true.
		return ((status & this.status) == status);
	}

	/** 直接设置状态 */
	public AttendanceBillTag of(int status){
		AttendanceBillTag clone = null;
		try {
			clone = (AttendanceBillTag) this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
		}
		clone.status = status;
		return clone;
	}

	/** 增加状态 */
	private AttendanceBillTag addStatus(int status) {
		return of(this.status | status);
	}
	/** 清除状态 */
	private AttendanceBillTag clearStatus(int status) {
		// XOR flips the bit, so this removes a flag only when it is currently set: 3 ^ 2 gives 1.
		return of(this.status ^ status);
	}
	/** 增加出差状态 */
	public AttendanceBillTag addBusinessStatus(AbstractCardPoint cardPoint) {
		// The bill id, type and entry id come from the card point that opened the bill, so later
		// points can tell which bill covers them.
		AttendanceBillTag attendanceBillTag = addStatus(ON_BUSINESS);
		attendanceBillTag.tlBillId = cardPoint.getBillId();
		attendanceBillTag.tlBillTypeId = cardPoint.getBillType();
		attendanceBillTag.tlBillEntryId = cardPoint.getBillEntryId();
		return attendanceBillTag;
	}
	/** 增加休假状态 */
	public AttendanceBillTag addVacationStatus(AbstractCardPoint cardPoint) {
		AttendanceBillTag attendanceBillTag = addStatus(VACATION);
		attendanceBillTag.vaBillId = cardPoint.getBillId();
		attendanceBillTag.vaBillTypeId = cardPoint.getBillType();
		attendanceBillTag.vaBillEntryId = cardPoint.getBillEntryId();
		return attendanceBillTag;
	}
	/** 增加加班状态 */
	public AttendanceBillTag addOverTimeStatus(AbstractCardPoint cardPoint) {
		AttendanceBillTag attendanceBillTag = addStatus(OVERTIME);
		attendanceBillTag.otBillId = cardPoint.getBillId();
		attendanceBillTag.otBillTypeId = cardPoint.getBillType();
		attendanceBillTag.otBillEntryId = cardPoint.getBillEntryId();
		return attendanceBillTag;
	}
	/** 清除出差状态 */
	AttendanceBillTag clearBusinessStatus() {
		// Only the bill id and type are reset to 0; the entry id keeps its last value.
		AttendanceBillTag attendanceBillTag = clearStatus(ON_BUSINESS);
		attendanceBillTag.tlBillId = 0L;
		attendanceBillTag.tlBillTypeId = 0L;
		return attendanceBillTag;
	}
	/** 清除休假状态 */
	AttendanceBillTag clearVacationStatus() {
		AttendanceBillTag attendanceBillTag = clearStatus(VACATION);
		attendanceBillTag.vaBillId = 0L;
		attendanceBillTag.vaBillTypeId = 0L;
		return attendanceBillTag;
	}
	/** 清除加班状态 */
	AttendanceBillTag clearOverTimeStatus() {
		AttendanceBillTag attendanceBillTag = clearStatus(OVERTIME);
		attendanceBillTag.otBillId = 0L;
		attendanceBillTag.otBillTypeId = 0L;
		return attendanceBillTag;
	}

	/** 将状态值转换为编码List */
	public List<String> toNumberList() {
		List<String> numberList = new ArrayList<>();
		for (Map.Entry<Integer, String> entry : NUMBER_MAP.entrySet()) {
			if (hasStatus(entry.getKey())) {
				numberList.add(entry.getValue());
			}
		}
		return numberList;
	}

	@Override
	public String toString() {
		return "AttendanceBillTag [status=" + status + ", tlBillId=" + tlBillId + ", otBillId=" + otBillId
				+ ", vaBillId=" + vaBillId +  ", tlBillTypeId=" + tlBillTypeId + ", otBillTypeId=" + otBillTypeId
				+ ", vaBillTypeId=" + vaBillTypeId + "]";
	}

	/** 根据打卡点切换标签 */
	public AttendanceBillTag switchAttendanceBillTag(AbstractCardPoint cardPoint) {
		AttendanceBillTag billTag;
		switch (cardPoint.getPointType()) {
			// 休假开始
			case 31:
				billTag = this.addVacationStatus(cardPoint);
				break;
			// 休假结束
			case 32:
				billTag = this.clearVacationStatus();
				break;
			// 出差开始
			case 33:
				billTag = this.addBusinessStatus(cardPoint);
				break;
			// 出差结束
			case 34:
				billTag = this.clearBusinessStatus();
				break;
			// 加班开始
			case 27:
				billTag = this.addOverTimeStatus(cardPoint);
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

	public int getStatus() {
		return status;
	}

	public long getTlBillId() {
		return tlBillId;
	}

	public long getOtBillId() {
		return otBillId;
	}

	public long getVaBillId() {
		return vaBillId;
	}

	public long getVaBillEntryId() {
		return vaBillEntryId;
	}

	public long getTlBillTypeId() {
		return tlBillTypeId;
	}

	public long getOtBillTypeId() {
		return otBillTypeId;
	}

	public long getTlBillEntryId() {
		return tlBillEntryId;
	}

	public long getOtBillEntryId() {
		return otBillEntryId;
	}

	public long getVaBillTypeId() {
		return vaBillTypeId;
	}
}
