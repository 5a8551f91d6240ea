/*
 * Maps each date variable constant to a predefined id from PreDataCycRefDate, and of resolves an
 * id back to its constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.predata.wtbd.PreDataCycRefDate;

/**
 * description: 额度用到的常用的时间
 */
public enum QuotaVarDate {

	FIRST_EMPLOYMENT_START(PreDataCycRefDate.PD_1010_S),

	/**
	 * 任职周期起始日期
	 */
	EMPLOYMENT_START(PreDataCycRefDate.PD_1020_S),

	/**
	 * 任职周期结束日期
	 */
	EMPLOYMENT_END(PreDataCycRefDate.PD_1030_S),

	/**
	 * 离职起始日期
	 */
	EFFECTIVE_RESIGNATION(PreDataCycRefDate.PD_1040_S),

	/**
	 * 最后工作日
	 */
	LAST_WORKING_DAY(PreDataCycRefDate.PD_1050_S),

	/**
	 * 结婚日期
	 */
	DATE_MARRIAGE(PreDataCycRefDate.PD_1080_S),

	/**
	 * 实际转正日
	 */
	ACTUAL_PROBATION_DATE(PreDataCycRefDate.PD_1060_S),

	/**
	 * 工作天数
	 */
	WORKING_DAYS(PreDataCycRefDate.PD_1070_S),

	/**
	 * 日代表日候选日期
	 */
	DAY_ITEM_DATE(PreDataCycRefDate.PD_1090_S),

	/**
	 * 总和代表日候选日期
	 */
	SUM_ITEM_DATE(PreDataCycRefDate.PD_1100_S);




	/**
	 * Compared with equals in of, so a Long argument matches by value, not by reference.
	 */
	private Long varId;

	QuotaVarDate(Long varId) {
		this.varId = varId;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose varId equals the
	 * argument. No match throws KDBizException with the id in its message.
	 */
	public static QuotaVarDate of(Long id) {
		QuotaVarDate[] values = values();

		for (QuotaVarDate value : values) {

			if (value.varId.equals(id)) {
				return value;
			}
		}

		throw new KDBizException("Argument:code can not be "+ id);
	}

}
