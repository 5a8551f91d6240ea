/*
 * Describes one quota type as an Entity with an id and a number, carrying its method, unit, issue
 * type and name, each stored as given with no checks.
 */
package kd.wtc.wtes.business.model.rlqt;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;

public class QTType extends Entity
{

	private static final long serialVersionUID = -549826997276446445L;

	/**
	 * 假期方式,QTTypeEnum值
	 */
	private QTTypeEnum qtMethod;

	/**
	 * 假期单位,QTUnitEnum值
	 */
	private QTUnitEnum unit;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 发放方式,QTGenTypeEnum值
	 */
	private QTGenTypeEnum qTGenTypeEnum;

	public QTType(long id, String number) {
		super(id, number);
	}

	public QTTypeEnum getQtMethod() {
		return qtMethod;
	}

	/**
	 * Returns this so the method and unit setters can be chained, e.g. new QTType(1L,
	 * "n").setQtMethod(QTTypeEnum.QT_DUTY).setUnit(QTUnitEnum.DAY); setqTGenTypeEnum and setName
	 * return void and cannot join such a chain.
	 */
	public QTType setQtMethod(QTTypeEnum qtMethod) {
		this.qtMethod = qtMethod;
		return this;
	}

	public QTUnitEnum getUnit() {
		return unit;
	}

	public QTType setUnit(QTUnitEnum unit) {
		this.unit = unit;
		return this;
	}

	public QTGenTypeEnum getqTGenTypeEnum() {
		return qTGenTypeEnum;
	}

	public void setqTGenTypeEnum(QTGenTypeEnum qTGenTypeEnum) {
		this.qTGenTypeEnum = qTGenTypeEnum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
