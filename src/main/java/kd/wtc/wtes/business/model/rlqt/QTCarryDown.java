/*
 * One time-sequenced version of a quota's carry-down settings. It covers the carry method, the
 * window in which carrying happens, how much is carried, and which attendance items are involved.
 * The window's start and its end are each set by a reference date type, a Boolean direction flag,
 * an int offset and a year, month or day unit; the vesting day uses the same flag, offset and unit
 * pattern. Departure handling sits in a nested QTDepartCarryDown, and the carry order is held as
 * two strings. The constructor passes only TimeSeqInfo to AbstractTimeSeqVersion, and setters fill
 * every other field with no checks.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * description: 可结转额度限制
 */
public class QTCarryDown extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    /**
     * Fixed serialization version. Changing it breaks reading instances serialized under the old
     * value.
     */
    private static final long serialVersionUID = -4485105768946910218L;

    //结转方式
    private QTCarryDownTypeEnum carryDownMethod;
    //间隔多久后开始结转:考勤项目 为 间隔多久后开始结转
    private long passDurationAttItem;

    //结转期间起始日期=周期开始日期/周期开始上一日/周期结束日期/周期结束次日/特殊日期/入职日期
    private QTDateConfigTypeEnum carryStartDate;
    //true为延迟，false为提前 开始日期
    private Boolean isStartDelay;
    /**
     * Number of startFloatUnit steps applied to the carryStartDate reference: later when
     * isStartDelay is true, earlier when false. For example, 2 with month and true moves the
     * reference date two months later. It defaults to 0.
     */
    private int sDelay;
    //年/月/日
    private QTFloatUnitEnum startFloatUnit;
    //结转期间结束日期=周期开始日期/周期开始上一日/周期结束日期/周期结束次日/特殊日期/入职日期
    private QTDateConfigTypeEnum carryEndDate;
    //true为延迟，false为提前 结束日期
    private Boolean isEndDelay;
    /**
     * The end-date counterpart of sDelay. It is a count of endFloatUnit steps applied to
     * carryEndDate, in the direction given by isEndDelay.
     */
    private int eDelay;
    //年/月/日
    private QTFloatUnitEnum endFloatUnit;
    //结转类型 = 固定值/百分比/只结转时段段内
    private QTOverDrawTypeEnum carryType;
    //固定值
    private BigDecimal fixValue;
    //百分比
    private BigDecimal percentValue;
    //时段段内
    private long cdDuration;
    /**
     * Stored as given, with no scale or range enforced here, so whether it holds 50 or 0.5 depends
     * on the code that fills it.
     */
    private BigDecimal cdPastPercent;
    //结转项目父项
    private long carryDownAttItem;

    //指定累计额度归属日间隔false为提前，true为延迟
    private Boolean isVDDelay;
    /**
     * Offset count for the vesting day, in vestDayFloatUnit steps, moved later when isVDDelay is
     * true and earlier when false. The flag is a Boolean and may be null, while this count
     * defaults to 0.
     */
    private int vestDayDelay;
    //年/月/日
    private QTFloatUnitEnum vestDayFloatUnit;

    /**
     * Vesting-day choice. With isVDDelay, vestDayDelay and vestDayFloatUnit it forms the full
     * vesting-day setting.
     */
    private QTVestDayEnum vestDay;

    //员工离职结转设置
    private QTDepartCarryDown departCarryDown;

    //清零结转项目
    private long slmentAttItem;

    //结转先后顺序
    private String offsetMethod;
    //结转先后顺序里的额度类型
    private String offsetSeq;


    /**
     * Only TimeSeqInfo is needed at construction. Until their setters run, the enums, flags,
     * amounts and nested settings are null, and the ids and counts are 0.
     */
    public QTCarryDown(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTCarryDownTypeEnum getCarryDownMethod() {
        return carryDownMethod;
    }

    public void setCarryDownMethod(QTCarryDownTypeEnum carryDownMethod) {
        this.carryDownMethod = carryDownMethod;
    }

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
     * Returns the boxed flag as it is. Unboxing a null result into a boolean throws
     * NullPointerException, and the same holds for getEndDelay and getVDDelay.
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

    public void setStartFloatUnit(QTFloatUnitEnum startFloatUnit) {
        this.startFloatUnit = startFloatUnit;
    }

    public QTDateConfigTypeEnum getCarryEndDate() {
        return carryEndDate;
    }

    public void setCarryEndDate(QTDateConfigTypeEnum carryEndDate) {
        this.carryEndDate = carryEndDate;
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

    public QTOverDrawTypeEnum getCarryType() {
        return carryType;
    }

    public void setCarryType(QTOverDrawTypeEnum carryType) {
        this.carryType = carryType;
    }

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

    /**
     * Like the other attendance item references in this class, it is held as a long id that reads
     * 0 until set.
     */
    public long getCarryDownAttItem() {
        return carryDownAttItem;
    }

    public void setCarryDownAttItem(long carryDownAttItem) {
        this.carryDownAttItem = carryDownAttItem;
    }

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

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public QTVestDayEnum getVestDay() {
        return vestDay;
    }

    public void setVestDay(QTVestDayEnum vestDay) {
        this.vestDay = vestDay;
    }

    public QTDepartCarryDown getDepartCarryDown() {
        return departCarryDown;
    }

    public void setDepartCarryDown(QTDepartCarryDown departCarryDown) {
        this.departCarryDown = departCarryDown;
    }

    public long getSlmentAttItem() {
        return slmentAttItem;
    }

    public void setSlmentAttItem(long slmentAttItem) {
        this.slmentAttItem = slmentAttItem;
    }

    public String getOffsetMethod() {
        return offsetMethod;
    }

    /**
     * Both carry-order settings stay plain strings, so no value is checked or parsed when they are
     * set.
     */
    public void setOffsetMethod(String offsetMethod) {
        this.offsetMethod = offsetMethod;
    }

    public String getOffsetSeq() {
        return offsetSeq;
    }

    public void setOffsetSeq(String offsetSeq) {
        this.offsetSeq = offsetSeq;
    }
}
