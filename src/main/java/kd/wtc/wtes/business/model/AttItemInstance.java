/*
 * Records one attendance item's result for a day: the item spec, an optional item value, a day
 * count and a duration in seconds, plus labels and the record adjust and trim results behind it.
 * The spec and the numeric fields are final and set only by the constructors, each of which
 * rejects a null spec, while the rules for day and value differ from one constructor to the next.
 * Seconds are kept twice, as secondDecimal and as its int value, and the int-taking constructors
 * derive the decimal from the int. The flags, the adjust result list and the label set stay
 * mutable after construction.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjustResult;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 日考勤对象项
 */
public class AttItemInstance implements Serializable {
    private static final long serialVersionUID = 2235960175878645975L;

    /** 考勤项目 */
    private final AttItemSpec attItemSpec;
    /** 项目值 */
    private final BigDecimal itemValue;
    /** 天数类型计算结果 */
    private final BigDecimal day;
    /** 时长类型计算结果 */
    @Deprecated
    private final int seconds;

    /**
     * Precise duration; the int seconds field is derived from it by intValue, which drops the
     * fraction, so 90.75 gives 90.
     */
    private final BigDecimal secondDecimal;

    @Deprecated
    private Boolean flag;

    @Deprecated
    private Boolean exFlag;

    /** 标注标签集合 */
    private final LabelSet<ILabel> extraLabels = new LabelSet<>();
    /** 处理标识*/
    private Boolean handleFlag ;
    /** 考勤记录调整结果*/
    private AttRecordAdjustResult attRecordAdjustResult;
    /** 考勤记录调整结果列表*/
    private List<AttRecordAdjustResult> attRecordAdjustResultList;
    /** 考勤记录裁剪结果*/
    private AttRecordTrimResult attRecordTrimResult;
    /**
     * 考勤记录裁剪结果列表
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;
    /**
     * 转移的考勤记录裁剪结果列表
     **/
    private List<AttRecordTrimResult> attRecordMoveTrimResultList;


    /**
     * Value-only result: itemValue must be non-null, day stays null and both duration fields are
     * zero.
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = null;
        this.seconds = 0;
        this.secondDecimal = BigDecimal.ZERO;
    }

    @Deprecated
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue,AttRecordAdjustResult attRecordAdjustResult) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = null;
        this.seconds = 0;
        this.secondDecimal = BigDecimal.ZERO;
        this.attRecordAdjustResult = attRecordAdjustResult;
    }

    /**
     * day is required but itemValue may be null; secondDecimal must be non-null because its
     * intValue is taken, and a value beyond the int range wraps in seconds while secondDecimal
     * keeps it exactly.
     */
    public AttItemInstance(AttItemSpec attItemSpec,BigDecimal itemValue, BigDecimal day,BigDecimal secondDecimal,AttRecordAdjustResult attRecordAdjustResult){
        Assert.nonNull(attItemSpec,"attItemSpec");
        Assert.nonNull(day,"day");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = secondDecimal;
        this.seconds = secondDecimal.intValue();
        this.attRecordAdjustResult = attRecordAdjustResult;
    }

    /**
     * The int-taking constructors build secondDecimal from seconds, so 3600 gives a secondDecimal
     * of 3600 and the two fields agree.
     */
    @Deprecated
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal day, int seconds,AttRecordAdjustResult attRecordAdjustResult) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = null;
        this.day = day;
        this.seconds = seconds;
        this.secondDecimal = BigDecimal.valueOf(seconds);
        this.attRecordAdjustResult = attRecordAdjustResult;
    }


    @Deprecated
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal day, int seconds) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = null;
        this.day = day;
        this.seconds = seconds;
        this.secondDecimal = BigDecimal.valueOf(seconds);
    }

    /**
     * Duration-only result with no item value; seconds must be non-null because its intValue is
     * taken.
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal day, BigDecimal seconds) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = null;
        this.day = day;
        this.seconds = seconds.intValue();
        this.secondDecimal = seconds;
    }

    @Deprecated
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue, BigDecimal day, int seconds) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        this.seconds = seconds;
        this.secondDecimal = BigDecimal.valueOf(seconds);
    }

    /**
     * The only constructor that checks neither value nor day and accepts null seconds, storing 0
     * and a null secondDecimal, so getSecondDecimal can return null only for instances built here;
     * it leaves the single adjust result unset.
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue, BigDecimal day, BigDecimal seconds,
                           List<AttRecordTrimResult> attRecordMoveTrimResultList,
                           AttRecordTrimResult attRecordTrimResult,
                           List<AttRecordTrimResult> attRecordTrimResultList) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        this.seconds = seconds == null ? 0 : seconds.intValue();
        this.secondDecimal = seconds;
        this.attRecordMoveTrimResultList = attRecordMoveTrimResultList;
        this.attRecordTrimResult = attRecordTrimResult;
        this.attRecordTrimResultList = attRecordTrimResultList;
    }

    /**
     * Both checks read the spec's data type, so an item whose type is neither times nor duration
     * answers false to both.
     */
    public boolean isTimesData() {
        return this.attItemSpec.getDataType() == DataType.TIMES;
    }

    public boolean isDurationData() {
        return this.attItemSpec.getDataType() == DataType.DURATION;
    }

    @NotNull
    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
    }

    @Nullable
    public BigDecimal getItemValue() {
        return itemValue;
    }

    @Nullable
    public BigDecimal getDay() {
        return day;
    }

    @Deprecated
    public int getSeconds() {
        return seconds;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    public long getSpecId() {
        return this.attItemSpec.getId();
    }

    @Deprecated
    public Boolean isFlag() {
        return flag;
    }
    @Deprecated
    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
    @Deprecated
    public Boolean getExFlag() {
        return exFlag;
    }
    @Deprecated
    public void setExFlag(Boolean exFlag) {
        this.exFlag = exFlag;
    }

    /**
     * The set is created with the instance and returned directly, so labels are added by changing
     * it; it is not copied on access.
     */
    public LabelSet<ILabel> getExtraLabels() {
        return extraLabels;
    }


    public AttRecordAdjustResult getAttRecordAdjustResult() {
        return attRecordAdjustResult;
    }

    public List<AttRecordAdjustResult> getAttRecordAdjustResultList() {
        return attRecordAdjustResultList;
    }

    public AttRecordTrimResult getAttRecordTrimResult() {
        return attRecordTrimResult;
    }

    public void setAttRecordAdjustResultList(List<AttRecordAdjustResult> attRecordAdjustResultList) {
        this.attRecordAdjustResultList = attRecordAdjustResultList;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public Boolean getHandleFlag() {
        return handleFlag;
    }

    public void setHandleFlag(Boolean handleFlag) {
        this.handleFlag = handleFlag;
    }

    public List<AttRecordTrimResult> getAttRecordMoveTrimResultList() {
        return attRecordMoveTrimResultList;
    }

    /**
     * Prints the spec id next to the spec; the flags, int seconds and adjust and trim results are
     * left out.
     */
    @Override
    public String toString() {
        return "AttItemInstance{" +
                "attItemSpec=" + attItemSpec+", attItemSpec.getId()="+(attItemSpec!=null?String.valueOf(attItemSpec.getId()):null) +
                ", itemValue=" + itemValue +
                ", day=" + day +
                ", handleFlag=" + handleFlag +
                ", secondDecimal=" + secondDecimal +
                '}';
    }
}
