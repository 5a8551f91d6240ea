/*
 * Lists the day and hour units held in QTType's unit field.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTUnitEnum
{

	/**
	 * 天
	 */
	DAY("D"),

	/**
	 * 小时
	 */
	HOUR("H");


	/**
	 * The codes here are "D" and "H", not letters starting from "A".
	 */
	public final String type;

	QTUnitEnum(String type) {
		this.type = type;
	}

	public static QTUnitEnum getByType(String type) {

		for (QTUnitEnum value : QTUnitEnum.values()) {
			if (Objects.equals(type, value.type)) {
				return value;
			}
		}
		return null;
	}
}
