/*
 * Holds one vesting-day option keyed by the code "A".
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTVestDayEnum
{

	/**
	 * 下次发放日期的开始日
	 */
	QT_NEXT_GENG_STARTDAY("A");

	public final String type;

	QTVestDayEnum(String type) {
		this.type = type;
	}

	/**
	 * Only "A" resolves, to QT_NEXT_GENG_STARTDAY; any other input, including null, returns null.
	 */
	public static QTVestDayEnum getByType(String type) {

		for (QTVestDayEnum value : QTVestDayEnum.values()) {
			if (Objects.equals(type, value.type)) {
				return value;
			}
		}
		return null;
	}
}
