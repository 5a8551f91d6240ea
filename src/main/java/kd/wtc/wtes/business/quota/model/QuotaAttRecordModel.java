/*
 * Serializable record model for one quota record. It carries the quota type and period ids, the
 * source and change type as strings, the generation, use and cross-period dates, the item values
 * and several reference ids. It has no logic: each setter stores its argument unchanged, so
 * neither the end-date normalisation nor the cross flag of QuotaAttItemInstance happens here, and
 * the caller keeps related fields consistent. toString covers most fields but not timeBuckId,
 * attitemValueStr, vestType or attFileVid.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Description: 额度记录二开model
 */
public class QuotaAttRecordModel implements Serializable {

    /**
     * An explicit serialVersionUID stops Java serialization from computing one from the class
     * layout, so adding fields does not by itself invalidate earlier serialized data.
     */
    private static final long serialVersionUID = 1L;
    //无底层表关联

    /**
     * 额度类型
     */
    private Long qtTypeId;
    /**
     * 循环周期
     */
    private Long periodCircleId;
    /**
     * 循环周期次数
     */
    private Integer periodNum;
    /**
     * 额度来源
     */
    private String source;
    /**
     * 业务单据ID
     * 当前枚举信息为：
     * 假勤单据-人事业务单据
     * vid-隶属单据
     * 班次规则
     */
    private Long boId;


    /**
     * 额度变更类型
     * 包括：分配、冻结、使用、超支、失效（休眠）共5种明细变动操作
     */
    private String type;
    /**
     * 额度生成日期（业务与引用该日期的日期规则字段对应，生成时间）
     */
    private Date genStartDate;
    /**
     * 额度失效日期（生成时间对应的到期时间或者分配不生成额度时为1900-01-01）
     */
    private Date genEndDate;
    /**
     * 使用开始时间
     */
    private Date useStartDate;
    /**
     * 使用结束时间
     */
    private Date useEndDate;
    /**
     * 当前项目的标准额度
     * 单位需统一为分钟，与额度项目一致
     */
    private BigDecimal attitemValue;



    /**
     * 额度所在充裕日期
     * 非准入规则按照2020-01-01
     * 准入及阶梯规则：对应生成/使用的缓冲期
     * 当前时间：在使用时间区间内为当前时间，非在使用时间区间按照2020-01-01
     */
    private String assignDate;

    /**
     * 跨期使用开始时间 —— 该字段为跨期 字段有值 获取该字段
     *
     */

    private Date crossStartDate;

    /**
     * 跨期使用结束时间 —— 该字段为跨期 字段有值 获取该字段
     * 跨期使用开始时间、跨期使用结束时间即为跨期政策周期
     */

    private Date crossEndDate;

    /**
     * 额度项目
     */
    private Long attitemVid;
    /**
     * 信息源
     * 传递该额度所构成的具体额度项目Vid
     */
    private Long sourceAttitemId;
    /**
     * 本期额度
     */
    private BigDecimal value;
    /**
     * 累计额度
     */
    private BigDecimal valueSecondDecimal;

    /**
     * vestDay is printed by toString; vestType and attFileVid below it are not.
     */
    private Date vestDay;

    private String vestType;

    /**
     * Named attFileVid here, while QuotaAttItemInstance uses attFileVId; any mapping between the
     * two by field name has to account for the different casing.
     */
    private Long attFileVid;


    /**
     * 对应额度明细表的分录行id，用于间接获取额度明细分录标签，以及根据其他明细标签过滤
     * ---------------
     * 数据来源字段，参与自定义
     */
    private Long timeBuckId;

    /**
     * 额度数据项目值（文本类型）
     */
    private String attitemValueStr;


    @Override
    public String toString() {
        // boId and type are printed inside single quotes and the other values bare; dates appear
        // in Date.toString form.
        return "QuotaAttRecordModel{" +
                ", qtTypeId=" + qtTypeId +
                ", periodCircleId=" + periodCircleId +
                ", periodNum=" + periodNum +
                ", source=" + source +
                ", boId='" + boId + '\'' +
                ", type='" + type + '\'' +
                ", genDtartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", useStartDate=" + useStartDate +
                ", useEndDate=" + useEndDate +
                ", attitemValue=" + attitemValue +
                ", assignDate=" + assignDate +
                ", crossStartDate=" + crossStartDate +
                ", crossEndDate=" + crossEndDate +
                ", attitemVid=" + attitemVid +
                ", sourceAttitemId=" + sourceAttitemId +
                ", value=" + value +
                ", valueSecondDecimal=" + valueSecondDecimal +
                ", vestDay=" + vestDay +
                '}';
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Long getPeriodCircleId() {
        return periodCircleId;
    }

    public void setPeriodCircleId(Long periodCircleId) {
        this.periodCircleId = periodCircleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public String getSource() {
        return source;
    }

    /**
     * Stored as a free string and not validated; QuotaAttItemInstance keeps its source as a
     * QuotaDetailType instead.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public String getType() {
        return type;
    }

    /**
     * No check limits the value to the change types named on the field; any string is kept.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    /**
     * Stored as given, unlike QuotaAttItemInstance.setGenEndDate, which passes the date through
     * WTCDateUtils.getZeroDate.
     */
    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    /**
     * As with setGenEndDate, the use end date is stored without normalisation.
     */
    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public BigDecimal getAttitemValue() {
        return attitemValue;
    }

    /**
     * No unit conversion happens here; the caller's value must already be in the minute unit the
     * field asks for.
     */
    public void setAttitemValue(BigDecimal attitemValue) {
        this.attitemValue = attitemValue;
    }

    public String getAssignDate() {
        return assignDate;
    }

    /**
     * Kept as text, with no parsing or date validation.
     */
    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public Date getCrossStartDate() {
        return crossStartDate;
    }

    public void setCrossStartDate(Date crossStartDate) {
        this.crossStartDate = crossStartDate;
    }

    public Date getCrossEndDate() {
        return crossEndDate;
    }

    /**
     * No cross flag is derived; whether the record spans periods shows only as non-null
     * crossStartDate and crossEndDate.
     */
    public void setCrossEndDate(Date crossEndDate) {
        this.crossEndDate = crossEndDate;
    }

    public Long getAttitemVid() {
        return attitemVid;
    }

    public void setAttitemVid(Long attitemVid) {
        this.attitemVid = attitemVid;
    }

    public Long getSourceAttitemId() {
        return sourceAttitemId;
    }

    public void setSourceAttitemId(Long sourceAttitemId) {
        this.sourceAttitemId = sourceAttitemId;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * value and valueSecondDecimal are set independently; nothing recomputes the cumulative amount
     * when the period amount changes.
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValueSecondDecimal() {
        return valueSecondDecimal;
    }

    public void setValueSecondDecimal(BigDecimal valueSecondDecimal) {
        this.valueSecondDecimal = valueSecondDecimal;
    }

    public Long getTimeBuckId() {
        return timeBuckId;
    }

    public void setTimeBuckId(Long timeBuckId) {
        this.timeBuckId = timeBuckId;
    }

    public String getAttitemValueStr() {
        return attitemValueStr;
    }

    /**
     * Independent of attitemValue: setting one leaves the other unchanged.
     */
    public void setAttitemValueStr(String attitemValueStr) {
        this.attitemValueStr = attitemValueStr;
    }

    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }
}
