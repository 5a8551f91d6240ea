/*
 * Orders for offsetting carried-over quota, by use end date or by use start date; each constant
 * holds its stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 结转冲抵顺序
 */
public enum QTOffsetSeqEnum
{

	/**
	 * 按使用结束日期
	 */
	OFFSET_USEENDDATE("A"),

	/**
	 * 按使用开始日期
	 */
	OFFSET_USESTARTDATE("B");

	private final String code;

	QTOffsetSeqEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
