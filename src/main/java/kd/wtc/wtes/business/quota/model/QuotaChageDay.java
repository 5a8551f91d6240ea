/*
 * Mutable record of one day in quota calculation on which a value of a given type changes. It
 * holds the date, the value after the change and the value before it; all fields stay null or zero
 * until set.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;

/**
 * 定额计算中的变化日（年龄、司龄、工龄等在该日变化）
 */
public class QuotaChageDay {

    /**
     * 变化类型
     */
    private String type;

    /**
     * 变化日期
     */
    private Date changeDate;

    /**
     * 变化后的值
     */
    private int changeValue;

    /**
     * 变化前的值
     */
    private double oldValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public int getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }

    /**
     * The prior value is a double while getChangeValue returns an int, so comparisons between the
     * two widen to double.
     */
    public double getOldValue() {
        return oldValue;
    }

    public void setOldValue(double oldValue) {
        this.oldValue = oldValue;
    }
}
