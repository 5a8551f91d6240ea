/*
 * Holds the usage-window settings of one time-sequenced version, built from a TimeSeqInfo that is
 * handed to AbstractTimeSeqVersion. The start side and the end side each have a date anchor from
 * QTDateConfigTypeEnum, a delay flag, a delay amount and a QTFloatUnitEnum unit. Four long values
 * add a start limit, an end limit, a use duration and a freeze value. The class only stores these
 * values, and the code that reads them decides how they combine into dates.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;

public class QTUseConfig extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable
{

	private static final long serialVersionUID = 8592379189518714823L;

	private QTDateConfigTypeEnum useStartDate;
	/**
	 * Boxed Boolean, so it is null until setStartDelay is called, and unboxing it in a condition
	 * then throws NullPointerException; isEndDelay behaves the same way.
	 */
	private Boolean isStartDelay;
	/**
	 * Primitive int that defaults to 0 when never set; it is grouped with startFloatUnit, just as
	 * eDelay is grouped with endFloatUnit.
	 */
	private int sDelay;
	private QTFloatUnitEnum startFloatUnit;

	private QTDateConfigTypeEnum useEndDate;
	private Boolean isEndDelay;
	private int eDelay;
	private QTFloatUnitEnum endFloatUnit;

	/**
	 * These four longs default to 0 when never set, so a zero read back cannot be told apart from
	 * an unset value.
	 */
	private long startLimit;
	private long endLimit;
	private long useDuration;
	private long freeze;


	/**
	 * The TimeSeqInfo goes to the superclass, and every setting field starts at its Java default:
	 * null for objects and 0 for numbers.
	 */
	public QTUseConfig(TimeSeqInfo timeSeqInfo) {
		super(timeSeqInfo);
	}

	public QTDateConfigTypeEnum getUseStartDate() {
		return useStartDate;
	}

	public void setUseStartDate(
			QTDateConfigTypeEnum useStartDate) {
		this.useStartDate = useStartDate;
	}

	/**
	 * The getter name drops the field's is prefix, and setStartDelay writes the same field.
	 */
	public Boolean getStartDelay() {
		return isStartDelay;
	}

	public void setStartDelay(Boolean startDelay) {
		isStartDelay = startDelay;
	}

	public int getsDelay() {
		return sDelay;
	}

	public void setsDelay(int sDelay) {
		this.sDelay = sDelay;
	}

	public QTFloatUnitEnum getStartFloatUnit() {
		return startFloatUnit;
	}

	public void setStartFloatUnit(
			QTFloatUnitEnum startFloatUnit) {
		this.startFloatUnit = startFloatUnit;
	}

	public QTDateConfigTypeEnum getUseEndDate() {
		return useEndDate;
	}

	public void setUseEndDate(QTDateConfigTypeEnum useEndDate) {
		this.useEndDate = useEndDate;
	}

	public Boolean getEndDelay() {
		return isEndDelay;
	}

	public void setEndDelay(Boolean endDelay) {
		isEndDelay = endDelay;
	}

	public int geteDelay() {
		return eDelay;
	}

	public void seteDelay(int eDelay) {
		this.eDelay = eDelay;
	}

	public QTFloatUnitEnum getEndFloatUnit() {
		return endFloatUnit;
	}

	public void setEndFloatUnit(QTFloatUnitEnum endFloatUnit) {
		this.endFloatUnit = endFloatUnit;
	}

	public long getStartLimit() {
		return startLimit;
	}

	public void setStartLimit(long startLimit) {
		this.startLimit = startLimit;
	}

	public long getEndLimit() {
		return endLimit;
	}

	public void setEndLimit(long endLimit) {
		this.endLimit = endLimit;
	}

	public long getUseDuration() {
		return useDuration;
	}

	public void setUseDuration(long useDuration) {
		this.useDuration = useDuration;
	}

	public long getFreeze() {
		return freeze;
	}

	public void setFreeze(long freeze) {
		this.freeze = freeze;
	}


}
