/*
 * Holds, for one employee and date range, three lists of date points, each point recording a value
 * before and after a change on its date. The list is picked by one of the three type constants.
 * getTypeAgeInDate reads the value in force on a given instant, and computeChangeDay lists the
 * changes that fall inside a range. The lists are filled through the setters after construction;
 * an unset list or an unknown type behaves as empty. Two recorders, one flagged as new algorithm,
 * can be linked so that getRealHolder picks the one holding data for a date by comparing it with
 * oldAlgorithmUseEndDate.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;

/**
 * A set of records of employees in a date period.
 *
 */
public class EmployeeDateRecorder {

	/**
	 * These three strings are the only keys judgeAndGetDPList maps to a list; any other value,
	 * including null, reads as an empty list.
	 */
	public static final String type_comSerCount = "comSerCount";
	public static final String type_socialWork = "socialWork";
	public static final String type_companyWork = "companyWork";

	private final long employeeId;

	private final LocalDate start;

	private final LocalDate end;

	/**
	 * Each list must be in ascending date order, since getTypeAgeInDate stops at the first point
	 * later than the requested instant; an unsorted list would return a wrong value without
	 * failing.
	 */
	List<DatePoint> comSerCountDPListAsc;
	List<DatePoint> socialWorkDPListAsc;
	List<DatePoint> companyWorkDPListAsc;

	//是否来自新算法
	private final boolean fromNewAlgorithm;
	//旧算法使用结束日期
	private final LocalDate oldAlgorithmUseEndDate;
	//另一种算法的记录器，应通过getRealHolder按日期获取实际持有数据的记录器
	private EmployeeDateRecorder otherAlgorithmRecorder;

	/**
	 * Only this recorder's oldAlgorithmUseEndDate is consulted, and a null end date puts every
	 * date on the old side. On or after the end date the new-algorithm recorder is wanted, before
	 * it the old one. Either this or the linked recorder is returned, whichever carries the needed
	 * flag, or null if neither does, so callers must handle null.
	 */
	public EmployeeDateRecorder getRealHolder(LocalDate checkHolderInDate){
		if(this.oldAlgorithmUseEndDate != null
				&& (checkHolderInDate.isEqual(this.oldAlgorithmUseEndDate) || checkHolderInDate.isAfter(this.oldAlgorithmUseEndDate))){
			//如果檢查的日期等於或者大於旧算法的结束使用日期
			if(this.fromNewAlgorithm){
				//如果獲取数据的方法調用的对象是新算法，返回自身
				return this;
			}else if(otherAlgorithmRecorder != null && otherAlgorithmRecorder.fromNewAlgorithm){
				//如果獲取数据的方法調用的对象是旧算法，且存在新算法的记录器，返回新算法记录器
				return otherAlgorithmRecorder;
			}else{
				//如果獲取数据的方法調用的对象是旧算法，不存在新算法记录器，返回空
				return null;
			}
		}else{
			//小于旧算法的结束使用日期，返回旧算法记录器
			if(!this.fromNewAlgorithm){
				return this;
			}else if(otherAlgorithmRecorder != null && !otherAlgorithmRecorder.fromNewAlgorithm){
				return otherAlgorithmRecorder;
			}else{
				return null;
			}
		}
	}

	/**
	 * The link is one way, so for lookups from both recorders the caller must set it on each side.
	 */
	public void setOtherAlgorithmRecorder(EmployeeDateRecorder otherAlgorithmRecorder){
		this.otherAlgorithmRecorder = otherAlgorithmRecorder;
	}

    /**
     * All three date-point lists start null, which judgeAndGetDPList turns into empty lists until
     * the setters are called.
     */
    public EmployeeDateRecorder(boolean fromNewAlgorithm, LocalDate oldAlgorithmUseEndDate, long employeeId, LocalDate start, LocalDate end) {
		this.fromNewAlgorithm = fromNewAlgorithm;
		this.oldAlgorithmUseEndDate = oldAlgorithmUseEndDate;
        this.employeeId = employeeId;
        this.start = start;
        this.end = end;
    }

	/**
	 * Points are compared by millisecond. The first point later than inDate gives its before
	 * value, an exactly equal point gives its after value, and past the last point the last after
	 * value is used. A null date or an empty list gives 0. Example with points at day 10 (1→2) and
	 * day 20 (2→3): day 5 gives 1, day 10 gives 2, day 15 gives 2, day 25 gives 3.
	 */
	public double getTypeAgeInDate(String type, Date inDate) {
		if (inDate != null) {
			long time = inDate.getTime();
			List<DatePoint> datePointList = judgeAndGetDPList(type);
			for (DatePoint datePoint : datePointList) {
				if (datePoint.date.getTime() > time) {
					return datePoint.before;
				} else if (datePoint.date.getTime() == time) {
					return datePoint.after;
				}
			}
			if (WTCCollections.isNotEmpty(datePointList)) {
				return datePointList.get(datePointList.size() - 1).after;
			}
		}
		return 0;
	}

	/**
	 * Keeps points in the half-open range (rangeStart, rangeEnd]: a change exactly at rangeStart
	 * is left out, one at rangeEnd is kept. The new value is truncated to int (2.7 becomes 2)
	 * while the old value stays a double. Both range dates must be non-null, because getTime is
	 * called on them.
	 */
	public List<QuotaChageDay> computeChangeDay(String type, Date rangeStart, Date rangeEnd) {
		List<DatePoint> datePointList = judgeAndGetDPList(type);
		List<QuotaChageDay> res = new ArrayList<>(16);
		long start = rangeStart.getTime();
		long end = rangeEnd.getTime();
		for (DatePoint datePoint : datePointList) {
			long point = datePoint.date.getTime();
			if (point > start && point <= end) {
				QuotaChageDay tmp = new QuotaChageDay();
				tmp.setType(type);
				tmp.setChangeDate(datePoint.date);
				tmp.setChangeValue((int) datePoint.after);
				tmp.setOldValue(datePoint.before);
				res.add(tmp);
			}
		}
		return res;
	}

	public long getEmployeeId() {
		return employeeId;
	}

	public LocalDate getStart() {
		return start;
	}

	public LocalDate getEnd() {
		return end;
	}

	public List<DatePoint> getComSerCountDPListAsc() {
		return comSerCountDPListAsc;
	}

	public List<DatePoint> getSocialWorkDPListAsc() {
		return socialWorkDPListAsc;
	}

	public List<DatePoint> getCompanyWorkDPListAsc() {
		return companyWorkDPListAsc;
	}

	public void setComSerCountDPListAsc(List<DatePoint> comSerCountDPListAsc) {
		this.comSerCountDPListAsc = comSerCountDPListAsc;
	}

	public void setSocialWorkDPListAsc(List<DatePoint> socialWorkDPListAsc) {
		this.socialWorkDPListAsc = socialWorkDPListAsc;
	}

	public void setCompanyWorkDPListAsc(List<DatePoint> companyWorkDPListAsc) {
		this.companyWorkDPListAsc = companyWorkDPListAsc;
	}

	/**
	 * Returns an empty immutable list instead of null, so both readers can iterate without null
	 * checks.
	 */
	private List<DatePoint> judgeAndGetDPList(String type) {
		List<DatePoint> res = null;
		if (WTCStringUtils.equals(type, type_comSerCount)) {
			res = comSerCountDPListAsc;
		} else if (WTCStringUtils.equals(type, type_socialWork)) {
			res = socialWorkDPListAsc;
		} else if (WTCStringUtils.equals(type, type_companyWork)) {
			res = companyWorkDPListAsc;
		}

		return res != null ? res : Collections.emptyList();
	}

	/**
	 * Immutable change record: the date, and the value before and after it.
	 */
	public static class DatePoint {

		/**
		 * 时间点日期
		 */
		private final Date date;
		/**
		 * 变化之前的值
		 */
		private final double before;

		/**
		 * 变化之后的值
		 */
		private final double after;

		public DatePoint(Date date, double before, double after) {
			this.date = date;
			this.before = before;
			this.after = after;
		}

		@Override
		public String toString() {
			return "DatePoint{" +
					"date=" + date +
					", before=" + before +
					", after=" + after +
					'}';
		}

		public Date getDate() {
			return date;
		}

		public double getBefore() {
			return before;
		}

		public double getAfter() {
			return after;
		}
	}

	@Override
	public String toString() {
		return "EmployeeDateRecorder{" +
				"employeeId=" + employeeId +
				", start=" + start +
				", end=" + end +
				", comSerCountDPListAsc=" + comSerCountDPListAsc +
				", socialWorkDPListAsc=" + socialWorkDPListAsc +
				", companyWorkDPListAsc=" + companyWorkDPListAsc +
				'}';
	}

	/**
	 * 废弃，则使用含有参数fromNewAlgorithm的重载方法
	 */
	@Deprecated
    public EmployeeDateRecorder(long employeeId, LocalDate start, LocalDate end) {
        // Creates an old-algorithm recorder with no end date; getRealHolder on it then returns
        // itself for every date.
        this(false, null, employeeId, start, end);
    }

	/**
	 * 废弃，转移到{@link QTConditionsUtils}中
	 */
	@Deprecated
	public static List<QuotaChageDay> calculateChangeAge(Date baseDate, Date rangeStart, Date rangeEnd, String type) {
		// Delegates unchanged to QTConditionsUtils.
		return QTConditionsUtils.calculateChangeAge(baseDate, rangeStart, rangeEnd, type);
	}

	public boolean isFromNewAlgorithm() {
		return fromNewAlgorithm;
	}

}
