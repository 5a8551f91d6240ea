/*
 * Maps three condition constants to predefined ids from PreDataQtVarCondition, and of resolves an
 * id back to its constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.predata.wtp.PreDataQtVarCondition;

/**
 * description: 额度用到的常用的条件
 */
public enum QuotaVarCondition {

	/**
	 * 年龄
	 */
	AGE(PreDataQtVarCondition.PD_AGE_ID),

	/**
	 * 工龄
	 */
	WORK_AGE(PreDataQtVarCondition.PD_WORK_AGE_ID),

	/**
	 * 司龄
	 */
	CMP_AGE(PreDataQtVarCondition.PD_CMP_AGE_ID);

	private Long id;

	QuotaVarCondition(Long id) {
		this.id = id;
	}

	/**
	 * Linear scan over values(); an id that matches no constant throws KDBizException instead of
	 * returning null.
	 */
	public static QuotaVarCondition of(Long id) {
		QuotaVarCondition[] values = values();

		for (QuotaVarCondition value : values) {

			if (value.id.equals(id)) {
				return value;
			}
		}

		throw new KDBizException("Argument:code can not be "+ id);
	}

}
