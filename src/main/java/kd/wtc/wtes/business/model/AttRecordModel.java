/*
 * Serializable slice of a calculated result, tied to a time bucket and an attendance item id. It
 * holds the value as a number, as seconds or as text, along with labels, date attribute, date
 * type, calculation date, and lists of adjust and trim results. All members are plain getters and
 * setters except the deprecated Integer seconds pair, which works through the decimal seconds
 * field.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjustResult;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 *      计算后的结果切片数据结构
 */
public class AttRecordModel implements Serializable {
    private static final long serialVersionUID = 1L;


    private Long timeBuckId;
    /**
     * 是否原始结果
     */
    private Boolean originalItem;
    private Long   attItemId;
    private BigDecimal  value;
    /**
     * 此字段已废弃，不要使用getValueSecond/setValueSecond，使用getValueSecondDecimal/setValueSecondDecimal
     */
    @Deprecated
    private Integer      valueSecond;
    /**
     * Holds seconds at full precision; the deprecated Integer accessors read and write through
     * this field.
     */
    private BigDecimal   valueSecondDecimal;
    private String  valueString;
    private LabelSet<ILabel> labelSet;

    /**
     * 日期属性ID
     */
    private Long dateAttributeId;
    /**
     * 日期属性
     */
    private String dateAttribute;

    /**
     * 日期类型
     */
    private Long dateType;

    /**
     * The adjust and trim result lists are stored and returned as given, with no copy.
     */
    private List<AttRecordAdjustResult> attRecordAdjustResultList;

    private List<AttRecordTrimResult> attRecordTrimResultList;

    private Long attItemFid;

    private Date calDate;

    @Override
    public String toString() {
        // Covers only some fields: labelSet, dateAttributeId, attItemFid, calDate, the adjust and
        // trim lists and the Integer seconds field are left out.
        return "AttRecordModel{" +
                "timeBuckId=" + timeBuckId +
                ", originalItem=" + originalItem +
                ", attItemId=" + attItemId +
                ", value=" + value +
                ", valueSecondDecimal=" + valueSecondDecimal +
                ", valueString='" + valueString + '\'' +
                ", dateAttribute='" + dateAttribute + '\'' +
                ", dateType=" + dateType +
                '}';
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public Long getTimeBuckId() {
        return timeBuckId;
    }

    public void setTimeBuckId(Long timeBuckId) {
        this.timeBuckId = timeBuckId;
    }

    public Boolean getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(Boolean originalItem) {
        this.originalItem = originalItem;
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

    /**
     *
     * @deprecated 精度有丢失，不要使用
     */
    @Deprecated
    public Integer getValueSecond() {
        // Reads valueSecondDecimal, not the Integer field, so it reflects whichever seconds setter
        // ran last. intValue drops any fraction, so 90.5 seconds gives 90.
        return valueSecondDecimal.intValue();
    }

    /**
     *
     * @deprecated 精度有丢失，不要使用
     */
    @Deprecated
    public void setValueSecond(Integer valueSecond) {
        // Keeps both seconds fields in step, so getValueSecondDecimal then returns the same amount
        // as a BigDecimal.
        this.valueSecond = valueSecond;
        this.valueSecondDecimal=BigDecimal.valueOf(valueSecond);
    }

    public BigDecimal getValueSecondDecimal() {
        return valueSecondDecimal;
    }

    /**
     * Sets only the decimal field and leaves the Integer field as it was.
     */
    public void setValueSecondDecimal(BigDecimal valueSecondDecimal) {
        this.valueSecondDecimal = valueSecondDecimal;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }


    public LabelSet<ILabel> getLabelSet() {
        return labelSet;
    }

    public void setLabelSet(LabelSet<ILabel> labelSet) {
        this.labelSet = labelSet;
    }


    public  List<AttRecordAdjustResult> getAttRecordAdjustResultList() {
        return attRecordAdjustResultList;
    }

    public void setAttRecordAdjustResultList(List<AttRecordAdjustResult> attRecordAdjustResultList) {
        this.attRecordAdjustResultList = attRecordAdjustResultList;
    }

    /**
     * Unboxes the Long field to a primitive, so set a value through setAttItemFid before reading
     * it.
     */
    public long getAttItemFid() {
        return attItemFid;
    }

    public void setAttItemFid(long attItemFid) {
        this.attItemFid = attItemFid;
    }

    public Date getCalDate() {
        return calDate;
    }

    public void setCalDate(Date calDate) {
        this.calDate = calDate;
    }

    public Long getDateAttributeId() {
        return dateAttributeId;
    }

    public void setDateAttributeId(Long dateAttributeId) {
        this.dateAttributeId = dateAttributeId;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }
}
