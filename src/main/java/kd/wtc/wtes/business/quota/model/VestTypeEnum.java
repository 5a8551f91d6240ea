/*
 * Maps grant scope constants to one-letter codes, and of resolves a code back to its constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * description: 授予范围枚举
 */
public enum VestTypeEnum {

	/**
	 * 业务范围
	 */
	BUSINESS_AREA("A"),
	/**
	 * 组织
	 */
	DEPART("B"),

	/**
	 * 核算组织
	 */
	SETTLEMENT("D");

	private String code;

	VestTypeEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changes the code on the shared constant, so of matches the new code from then on, for every
	 * user of the enum.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public static VestTypeEnum of(String code) {
		VestTypeEnum[] values = values();

		for (VestTypeEnum value : values) {

			if (value.code.equals(code)) {
				return value;
			}
		}

		// Reached only when no constant's code equals the argument.
		throw new KDBizException("Argument:code can not be "+ code);
	}

}
