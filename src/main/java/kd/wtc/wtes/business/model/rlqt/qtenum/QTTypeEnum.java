/*
 * Names the two quota methods held in QTType's qtMethod, each with a code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTTypeEnum
{

	/**
	 * 明确式
	 */
	QT_WITHOUT_DUTY("A"),

	/**
	 * 责任式
	 */
	QT_DUTY("B");


	public final String type;

	QTTypeEnum(String type) {
		this.type = type;
	}

	/**
	 * Returns null, not an exception, for an unmatched or null code.
	 */
	public static QTTypeEnum getByType(String type) {

		for (QTTypeEnum value : QTTypeEnum.values()) {
			if (Objects.equals(type, value.type)) {
				return value;
			}
		}
		return null;
	}
}
