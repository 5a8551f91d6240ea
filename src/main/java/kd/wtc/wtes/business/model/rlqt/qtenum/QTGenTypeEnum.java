/*
 * Names the two issue types stored in QTType, fixed-date or dynamic-date, by code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTGenTypeEnum
{

	/**
	 * 固定日发放
	 */
	GEN_FIX("A"),

	/**
	 * 动态日起发放
	 */
	GEN_DYNAMIC("B");

	public final String type;

	QTGenTypeEnum(String type) {
		this.type = type;
	}

	/**
	 * Returns null rather than throwing when no constant's type matches.
	 */
	public static QTGenTypeEnum getByType(String type) {

		for (QTGenTypeEnum value : QTGenTypeEnum.values()) {
			if (Objects.equals(type, value.type)) {
				return value;
			}
		}
		return null;
	}
}
