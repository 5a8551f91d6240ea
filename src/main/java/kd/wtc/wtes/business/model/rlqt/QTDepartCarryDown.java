/*
 * Serializable holder for the departure carry-down setting that QTCarryDown references. It holds a
 * Boolean direction flag, an int offset with its unit, a vesting-day method as text, and the
 * attendance item id for departure carry-down.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;

/**
 * description: 员工离职结转设置
 */
public class QTDepartCarryDown implements Serializable {


    private static final long serialVersionUID = -4485105768946910219L;

    /**
     * A boxed flag that may be null. It pairs with departCDDelay and vestDayFloatUnit in the same
     * flag, offset and unit pattern QTCarryDown uses for its vesting day.
     */
    private Boolean isDPDelay;

    private int departCDDelay;

    private QTFloatUnitEnum vestDayFloatUnit;

    private String vestDayMethod;

    //离职结转项目
    private long departAttItem;

    /**
     * Returns the boxed flag as it is, so unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getDPDelay() {
        return isDPDelay;
    }

    public void setDPDelay(Boolean DPDelay) {
        isDPDelay = DPDelay;
    }

    public int getDepartCDDelay() {
        return departCDDelay;
    }

    public void setDepartCDDelay(int departCDDelay) {
        this.departCDDelay = departCDDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public String getVestDayMethod() {
        return vestDayMethod;
    }

    public void setVestDayMethod(String vestDayMethod) {
        this.vestDayMethod = vestDayMethod;
    }

    public long getDepartAttItem() {
        return departAttItem;
    }

    public void setDepartAttItem(long departAttItem) {
        this.departAttItem = departAttItem;
    }
}
