/*
 * Serializable value holder for one attendance record detail. It holds a person, the date the
 * detail belongs to, an attendance item version and business id, and the measured value in several
 * forms: days, duration, count and float. It also holds a unit and a single string of source item
 * ids. It has no logic. Until set, the long fields read 0 and the other fields read null.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * description: 考勤记录详情
 */
public class AttRecordDetail implements Serializable {

    /**
     * Fixed serialization version. Changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 187864522368468430L;

    /**
     * 符合做假条件的考勤项目人员
     */
    private long personId;
    /**
     * 所属日期
     */
    private Date ownDate;
    /**
     * 考勤项目版本
     */
    private long attItemVid;
    /**
     * 考勤项目
     */
    private long attItemBoId;
    /**
     *天数
     */
    private BigDecimal dayValue;
    /**
     * 时长
     */
    private BigDecimal secondValue;
    /**
     * 次数
     */
    private String timesValue;
    /**
     * 浮点类型
     */
    private BigDecimal floatValue;
    /**
     * 单位
     */
    private String unit;
    /**
     * 考勤项目Ids
     */
    private String sourceAttItemIds;

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public long getAttItemVid() {
        return attItemVid;
    }

    public void setAttItemVid(long attItemVid) {
        this.attItemVid = attItemVid;
    }

    public long getAttItemBoId() {
        return attItemBoId;
    }

    public void setAttItemBoId(long attItemBoId) {
        this.attItemBoId = attItemBoId;
    }

    public BigDecimal getDayValue() {
        return dayValue;
    }

    public void setDayValue(BigDecimal dayValue) {
        this.dayValue = dayValue;
    }

    public BigDecimal getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(BigDecimal secondValue) {
        this.secondValue = secondValue;
    }

    /**
     * The count is kept as text, unlike the BigDecimal day, duration and float values, so any
     * arithmetic on it needs the caller to parse it first.
     */
    public String getTimesValue() {
        return timesValue;
    }

    public void setTimesValue(String timesValue) {
        this.timesValue = timesValue;
    }

    public BigDecimal getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(BigDecimal floatValue) {
        this.floatValue = floatValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The source item ids are held as one string rather than a collection, so no separator or
     * format is enforced here.
     */
    public String getSourceAttItemIds() {
        return sourceAttItemIds;
    }

    public void setSourceAttItemIds(String sourceAttItemIds) {
        this.sourceAttItemIds = sourceAttItemIds;
    }
}
