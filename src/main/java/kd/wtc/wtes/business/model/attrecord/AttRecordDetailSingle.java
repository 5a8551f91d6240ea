/*
 * Holds one row of fine-grained attendance results: the value one person has for one attendance
 * item on one owning date, with its parent item, date type, period and display unit. It is a plain
 * serializable bean with getters, setters and a debug toString and no other logic. A numeric
 * result can sit in value, valueSecond or valueLong, and a text result in valueString.
 * AttRecordDetailTable nests these rows by person id or file id, then date, then item id.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 精细化考勤结果，多维度考勤结果detail数据
 */
public class AttRecordDetailSingle implements Serializable {
    /**
     * Kept fixed so that serialized copies can still be read back while the set of fields stays
     * compatible.
     */
    private static final long serialVersionUID = 7457581893835442399L;
    /**
     * 考勤人员id
     */
    private Long attMainId;

    /**
     *归属日期
     */
    private Date ownDate;

    /**
     *档案id
     */
    private Long attPersonId;

    /**
     *考勤项目
     */
    private Long attItemId;

    /**
     * 考勤项目父id
     */
    private Long attItemFid;

    /**
     * 日期类型
     */
    private String dateType;

    /**
     * 数值
     */
    private BigDecimal value;

    /**
     * 二级值
     */
    private BigDecimal valueSecond;

    /**
     * 数值(如果类型是long的话)
     */
    private BigDecimal valueLong;

    /**
     * 数值(如果类型是string)
     */
    private String valueString;

    /**
     * 展示单位(用于标注该字段值的含义)
     */
    private String unit;

    /**
     * 期间定义
     */
    private Long perAttPeriodId;

    /**
     * The text starts with "AttRecordModel{" and leaves out attMainId, ownDate and dateType, so
     * two rows for different dates or people can print the same. valueString, valueLong and
     * perAttPeriodId are wrapped in single quotes, and a null field prints as null.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("AttRecordModel{")
                .append("attPersonId=")
                .append(attPersonId)
                .append(", attItemId=")
                .append(attItemId)
                .append(", attItemFid=")
                .append(attItemFid)
                .append(", value=")
                .append(value)
                .append(", valueSecond=")
                .append(valueSecond)
                .append(", valueString='")
                .append(valueString)
                .append('\'')
                .append(", valueLong='")
                .append(valueLong)
                .append('\'')
                .append(", unit=")
                .append(unit)
                .append(", perAttPeriodId='")
                .append(perAttPeriodId)
                .append('\'')
                .append('}')
                .toString();
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public Long getAttMainId() {
        return attMainId;
    }

    public void setAttMainId(Long attMainId) {
        this.attMainId = attMainId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValueSecond() {
        return valueSecond;
    }

    public void setValueSecond(BigDecimal valueSecond) {
        this.valueSecond = valueSecond;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public BigDecimal getValueLong() {
        return valueLong;
    }

    public void setValueLong(BigDecimal valueLong) {
        this.valueLong = valueLong;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(Long perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getAttItemFid() {
        return attItemFid;
    }

    public void setAttItemFid(Long attItemFid) {
        this.attItemFid = attItemFid;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }
}
