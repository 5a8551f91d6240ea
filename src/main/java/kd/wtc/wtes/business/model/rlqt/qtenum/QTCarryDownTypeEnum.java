/*
 * Lists the three carry-down choices, each tied to a one-letter code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTCarryDownTypeEnum
{

	/**
	 * 无效
	 */
	QT_INVALID("A"),

	/**
	 * 延期到下一周期
	 */
	QT_TO_NEXT("B"),


	/**
	 * 延期到共享允许
	 */
	QT_TO_BUSINESS("C");

	public final String type;

	QTCarryDownTypeEnum(String type) {
		this.type = type;
	}

	/**
	 * Does a linear scan with Objects.equals: "B" gives QT_TO_NEXT, while null or an unknown code
	 * returns null.
	 */
	public static QTCarryDownTypeEnum getByType(String type) {

		for (QTCarryDownTypeEnum value : QTCarryDownTypeEnum.values()) {
			if (Objects.equals(type, value.type)) {
				return value;
			}
		}
		return null;
	}
}
