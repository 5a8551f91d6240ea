/*
 * Holds the detail carry-down settings of a quota rule as a plain serializable bean: one
 * carry-down method plus three groups of fields that the field comments tag as method 1, 2 and 3.
 * Nothing here checks a group against the stored method or clears one group when another is set.
 * Each group keeps whatever was last set, whichever method is stored.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * Serialization works because every field is a primitive, an enum, a Boolean or a BigDecimal, and
 * all of these are serializable in Java.
 */
public class QTDetailCarryDown implements Serializable {

    /**
     * 结转方式
     */
    private QTCarryDownTypeEnum carryDownMethod;
    /**
     * 方式1：不归零上周期时长的考勤项目
     */
    private long passDurationAttItem;
    /**
     * 方式1：有效始日期配置类型
     */
    private QTDateConfigTypeEnum carryStartDate;
    /**
     * 方式1：是否延后一天
     */
    private Boolean isStartDelay;
    /**
     * 方式1：延后天数
     */
    private int sDelay;
    /**
     * 方式1：有效始日期浮动单位
     */
    private QTFloatUnitEnum startFloatUnit;
    /**
     * 方式1：有效止日期配置类型
     */
    private QTDateConfigTypeEnum carryEndDate;
    /**
     * 方式1：是否延后一天
     */
    private Boolean isEndDelay;
    /**
     * 方式1：延后天数
     */
    private int eDelay;
    /**
     * 方式1：有效止日期浮动单位
     */
    private QTFloatUnitEnum endFloatUnit;
    /**
     * 方式1：上期不足取固定时长还是比例
     */
    private QTOverDrawTypeEnum carryType;
    /**
     * 方式1+固定时长
     */
    private BigDecimal fixValue;
    /**
     * 方式1+比例
     */
    private BigDecimal percentValue;
    /**
     * 方式2：上周期时长的考勤项目
     */
    private long cdDuration;
    /**
     * 方式2：上周期时长的百分比
     */
    private BigDecimal cdPastPercent;
    /**
     * 方式3：当期时长的考勤项目
     */
    private long carryDownAttItem;
    /**
     * 方式3：是否延后一天
     */
    private Boolean isVDDelay;
    /**
     * 方式3：延后天数
     */
    private int vestDayDelay;
    /**
     * 方式3：有效期日浮动单位
     */
    private QTFloatUnitEnum vestDayFloatUnit;
    /**
     * 方式3：有效期可选范围
     */
    private QTVestDayEnum vestDay;

    /**
     * Returns null until a method has been set, since there is no default.
     */
    public QTCarryDownTypeEnum getCarryDownMethod() {
        return carryDownMethod;
    }

    public void setCarryDownMethod(QTCarryDownTypeEnum carryDownMethod) {
        this.carryDownMethod = carryDownMethod;
    }

    /**
     * A long field starts at 0, so an item id of 0 cannot be told apart from one that was never
     * set.
     */
    public long getPassDurationAttItem() {
        return passDurationAttItem;
    }

    public void setPassDurationAttItem(long passDurationAttItem) {
        this.passDurationAttItem = passDurationAttItem;
    }

    public QTDateConfigTypeEnum getCarryStartDate() {
        return carryStartDate;
    }

    public void setCarryStartDate(QTDateConfigTypeEnum carryStartDate) {
        this.carryStartDate = carryStartDate;
    }

    /**
     * Returns the Boolean wrapper, which is null until set, and using it directly as a condition
     * then throws NullPointerException. JavaBeans tools see this pair as the property startDelay,
     * not isStartDelay.
     */
    public Boolean getStartDelay() {
        return isStartDelay;
    }

    public void setStartDelay(Boolean startDelay) {
        isStartDelay = startDelay;
    }

    /**
     * The JavaBeans property name is sDelay, because the letter after get is already lower case.
     * The value is 0 when unset, and its sign is not checked.
     */
    public int getsDelay() {
        return sDelay;
    }

    public void setsDelay(int sDelay) {
        this.sDelay = sDelay;
    }

    public QTFloatUnitEnum getStartFloatUnit() {
        return startFloatUnit;
    }

    public void setStartFloatUnit(QTFloatUnitEnum startFloatUnit) {
        this.startFloatUnit = startFloatUnit;
    }

    public QTDateConfigTypeEnum getCarryEndDate() {
        return carryEndDate;
    }

    public void setCarryEndDate(QTDateConfigTypeEnum carryEndDate) {
        this.carryEndDate = carryEndDate;
    }

    /**
     * Like getStartDelay, this may return null, and its bean property name is endDelay.
     */
    public Boolean getEndDelay() {
        return isEndDelay;
    }

    public void setEndDelay(Boolean endDelay) {
        isEndDelay = endDelay;
    }

    /**
     * Maps to the bean property eDelay, with 0 when unset.
     */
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

    public QTOverDrawTypeEnum getCarryType() {
        return carryType;
    }

    public void setCarryType(QTOverDrawTypeEnum carryType) {
        this.carryType = carryType;
    }

    /**
     * fixValue and percentValue are stored independently of carryType, so both may hold values at
     * once.
     */
    public BigDecimal getFixValue() {
        return fixValue;
    }

    public void setFixValue(BigDecimal fixValue) {
        this.fixValue = fixValue;
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(BigDecimal percentValue) {
        this.percentValue = percentValue;
    }

    /**
     * Holds 0 until set, like the other long item fields.
     */
    public long getCdDuration() {
        return cdDuration;
    }

    public void setCdDuration(long cdDuration) {
        this.cdDuration = cdDuration;
    }

    public BigDecimal getCdPastPercent() {
        return cdPastPercent;
    }

    public void setCdPastPercent(BigDecimal cdPastPercent) {
        this.cdPastPercent = cdPastPercent;
    }

    public long getCarryDownAttItem() {
        return carryDownAttItem;
    }

    public void setCarryDownAttItem(long carryDownAttItem) {
        this.carryDownAttItem = carryDownAttItem;
    }

    /**
     * The JavaBeans property name stays VDDelay, because a name whose first two letters are upper
     * case is not decapitalized. The getter returns null when unset.
     */
    public Boolean getVDDelay() {
        return isVDDelay;
    }

    public void setVDDelay(Boolean VDDelay) {
        isVDDelay = VDDelay;
    }

    public int getVestDayDelay() {
        return vestDayDelay;
    }

    public void setVestDayDelay(int vestDayDelay) {
        this.vestDayDelay = vestDayDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    /**
     * Accepts null, and no setter here validates its argument.
     */
    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public QTVestDayEnum getVestDay() {
        return vestDay;
    }

    public void setVestDay(QTVestDayEnum vestDay) {
        this.vestDay = vestDay;
    }
}
