/*
 * Offset methods for carried-over quota; each constant holds its stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 结转冲抵方式
 */
public enum QTOffsetMethodEnum
{

	/**
	 * 冲抵当前周期
	 */
	TO_CUR_PERIOD("A");

	private final String method;

	QTOffsetMethodEnum(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}
}
