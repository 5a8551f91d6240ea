/*
 * Holds one quota item result to be operated on or output: the item spec and numeric value with
 * its unit, the quota item type, status, source detail kind, quota type and period cycle ids, and
 * the generation, use and cross-period date ranges. Both constructors check the spec and value
 * with Assert.nonNull and start the status as EFFECT. The longer one also stores the dates, passes
 * non-null end dates through WTCDateUtils.getZeroDate, and marks the instance cross-period when a
 * change end date is given. The end-date setters repeat that normalisation, and setChangeEnd
 * repeats the cross flag rule. clone gives a shallow copy.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTRecordTrimResult;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * Description: 额度实例 存放需要操作/输出的数据
 */
public class QuotaAttItemInstance implements Serializable, TypeCloneable<QuotaAttItemInstance> {

    /**
     * An explicit serialVersionUID stops Java serialization from computing one from the class
     * layout, so adding fields does not by itself invalidate earlier serialized data.
     */
    private static final long serialVersionUID = 2235960175878645976L;

    /**
     * Final and without a setter, so the detail id given at construction stays for the instance's
     * life, clones included; it is not null-checked.
     */
    private final Long qtDetailId;

    private AttItemSpec attItemSpec;

    /**
     * Checked non-null only at construction; setItemValue stores whatever it is given.
     */
    private BigDecimal itemValue;

    /**
     * Unit of itemValue; toString prints it under the label "unit".
     */
    private AttitemUnitEnum until;

    /**
     * No constructor sets it, so it stays null until setHandleFlag is called; unboxing it to
     * boolean before then throws NullPointerException.
     */
    private Boolean handleFlag;

    /**
     * 跨期周期开始日期
     */
    private Date changeSatrt;

    /**
     * 跨期周期结束日期
     */
    private Date changeEnd;

    private QuotaAttItemType quotaAttItemType;

    private Date genStartDate;

    private Date genEndDate;

    /**
     * 跨期额度使用开始日期/非跨期额度使用开始日期 新增 取创建时间
     */
    private Date useStartDate;

    /**
     * 跨期额度使用结束日期/非跨期额度使用结束日期 新增 取结束时间
     * 额度失效，跨期/非跨期 结束时间 同步更新
     */
    private Date useEndDate;

    /**
     * Both constructors start every instance as EFFECT; only setStatus changes it.
     */
    private QuotaAttItemStatus status;

    private QuotaDetailType source;

    private Long qttypeId;

    private Long periodcircleId;

    private Integer periodNum;

    @Deprecated
    private String periodAttribtion;

    /**
     * 打标使用
     */
    @Deprecated
    private final LabelSet<ILabel> extraLabels;

    private String desc;

    private Date vestDay;

    /**
     * Becomes true once a non-null changeEnd arrives through the long constructor or setChangeEnd.
     * No code resets it, so passing null later keeps it true, and a changeSatrt on its own never
     * sets it.
     */
    private boolean cross = false;

    private String vestType;
    private LocalDate orgEndDay;

    @Deprecated
    private List<QTRecordTrimResult> qtRecordTrimResultList;

    private Long attFileBoId;

    private Long attFileVId;

    /**
     * Short form: all dates and handleFlag stay unset and cross stays false. attItemSpec and
     * itemValue are checked with Assert.nonNull; the other arguments may be null.
     */
    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId, Long periodcircleId, Integer periodNum, String periodAttribtion) {
        // extraLabels is final, so each constructor must create it; the set starts empty.
        this.extraLabels = new LabelSet<>();
        this.qtDetailId = qtDetailId;
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.until = until;
        this.quotaAttItemType = quotaAttItemType;
        this.source = source;
        this.periodNum = periodNum;
        this.qttypeId = qttypeId;
        this.periodcircleId = periodcircleId;
        this.periodAttribtion = periodAttribtion;
        this.status = QuotaAttItemStatus.EFFECT;
    }

    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId, Long periodcircleId,
                                Integer periodNum, String periodAttribtion, Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate, Date changeSatrt,
                                Date changeEnd) {
        this.extraLabels = new LabelSet<>();
        this.qtDetailId = qtDetailId;
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.until = until;
        this.quotaAttItemType = quotaAttItemType;
        this.source = source;
        this.periodNum = periodNum;
        this.qttypeId = qttypeId;
        this.periodcircleId = periodcircleId;
        this.periodAttribtion = periodAttribtion;
        this.genStartDate = genStartDate;
        // Null end dates are kept as null; only non-null ones go through getZeroDate. genStartDate
        // and useStartDate are stored as given.
        if (genEndDate != null) {
            this.genEndDate = WTCDateUtils.getZeroDate(genEndDate);
        }
        this.useStartDate = useStartDate;
        if (useEndDate != null) {
            this.useEndDate = WTCDateUtils.getZeroDate(useEndDate);
        }
        this.status = QuotaAttItemStatus.EFFECT;
        this.changeSatrt = changeSatrt;
        this.changeEnd = changeEnd;
        // Example: changeSatrt set and changeEnd null gives cross false; any non-null changeEnd
        // gives true, whatever changeSatrt holds.
        if (changeEnd != null) {
            this.cross = true;
        }
    }

    /**
     * 判断是否次数型
     *
     * @return true:次数型false:时间型
     */
    public boolean isTimesData() {
        // Both checks read the spec's data type; if it is neither TIMES nor DURATION, both
        // isTimesData and isDurationData return false.
        return attItemSpec.getDataType() == DataType.TIMES;
    }

    /**
     * 判断是否时间型
     *
     * @return false:次数型true:时间型
     */
    public boolean isDurationData() {
        return attItemSpec.getDataType() == DataType.DURATION;
    }


    /**
     * 返回额度的额外标签
     */
    public LabelSet<ILabel> getExtraLabels() {
        // The live set is returned, so labels a caller adds are stored on this instance and, after
        // clone, shared with the copy.
        return extraLabels;
    }

    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public QuotaAttItemType getQuotaAttItemType() {
        return quotaAttItemType;
    }

    public void setQuotaAttItemType(QuotaAttItemType quotaAttItemType) {
        this.quotaAttItemType = quotaAttItemType;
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

    public void setGenEndDate(Date genEndDate) {
        // Unlike the constructor, no null check comes before getZeroDate here, so a null argument
        // reaches it directly.
        this.genEndDate = WTCDateUtils.getZeroDate(genEndDate);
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

    public void setUseEndDate(Date useEndDate) {
        // Same normalisation as setGenEndDate, also with no null check.
        this.useEndDate =  WTCDateUtils.getZeroDate(useEndDate);
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public QuotaAttItemStatus getStatus() {
        return status;
    }

    public void setStatus(QuotaAttItemStatus status) {
        this.status = status;
    }

    public AttitemUnitEnum getUntil() {
        return until;
    }

    public Boolean getHandleFlag() {
        return handleFlag;
    }

    public void setHandleFlag(Boolean handleFlag) {
        this.handleFlag = handleFlag;
    }

    public Date getChangeSatrt() {
        return changeSatrt;
    }

    public void setChangeSatrt(Date changeSatrt) {
        this.changeSatrt = changeSatrt;
    }

    public Date getChangeEnd() {
        return changeEnd;
    }

    public void setChangeEnd(Date changeEnd) {
        // Only a non-null value changes cross, and only to true.
        this.changeEnd = changeEnd;
        if (changeEnd != null) {
            this.cross = true;
        }
    }

    public QuotaDetailType getSource() {
        return source;
    }

    public void setSource(QuotaDetailType source) {
        this.source = source;
    }

    public Long getQttypeId() {
        return qttypeId;
    }

    public void setQttypeId(Long qttypeId) {
        this.qttypeId = qttypeId;
    }

    public Long getPeriodcircleId() {
        return periodcircleId;
    }

    public void setPeriodcircleId(Long periodcircleId) {
        this.periodcircleId = periodcircleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public String getPeriodAttribtion() {
        return periodAttribtion;
    }

    public void setPeriodAttribtion(String periodAttribtion) {
        this.periodAttribtion = periodAttribtion;
    }

    public void setAttItemSpec(AttItemSpec attItemSpec) {
        this.attItemSpec = attItemSpec;
    }

    public void setUntil(AttitemUnitEnum until) {
        this.until = until;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
    }

    public boolean isCross() {
        return cross;
    }

    public List<QTRecordTrimResult> getQtRecordTrimResultList() {
        return qtRecordTrimResultList;
    }

    public void setQtRecordTrimResultList(List<QTRecordTrimResult> qtRecordTrimResultList) {
        this.qtRecordTrimResultList = qtRecordTrimResultList;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public LocalDate getOrgEndDay() {
        return orgEndDay;
    }

    public void setOrgEndDay(LocalDate orgEndDay) {
        this.orgEndDay = orgEndDay;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Long attFileVId) {
        this.attFileVId = attFileVId;
    }

    @Override
    public QuotaAttItemInstance clone() {
        try {
            return (QuotaAttItemInstance) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    @Override
    public String toString() {
        // Only the spec, value and unit are printed; ids, dates and status are left out.
        return "QuotaAttItemInstance{" +
                "attItemSpec=" + attItemSpec +
                ", itemValue=" + itemValue +
                ", unit" + until +
                '}';
    }
}
