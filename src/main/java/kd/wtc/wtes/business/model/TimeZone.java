/*
 * Stores a time-zone offset together with its base-data id and number, and cannot be changed after
 * construction.
 */
package kd.wtc.wtes.business.model;

/**
 * 时区
 */
public class TimeZone {
	/* 时区偏移 */
	private int timeDiff;
	//基础库id
	private Long timeZoneId;
	//基础库number
	private String timeZoneNumber;

	public TimeZone(int timeDiff, Long timeZoneId, String timeZoneNumber) {
		this.timeDiff = timeDiff;
		this.timeZoneId = timeZoneId;
		this.timeZoneNumber = timeZoneNumber;
	}

	/**
	 * Leaves timeZoneNumber null, so getTimeZoneNumber returns null for instances built this way.
	 */
	public TimeZone(int timeDiff, Long timeZoneId) {
		this.timeDiff = timeDiff;
		this.timeZoneId = timeZoneId;
	}

	public int getTimeDiff() {
		return timeDiff;
	}

	public Long getTimeZoneId() {
		return timeZoneId;
	}

	public String getTimeZoneNumber() {
		return timeZoneNumber;
	}
}
