/*
 * Mutable holder for an exception attendance item instance. Spec, value, day and second decimal go
 * to the ExAttItemInstanceExt superclass at construction. The remaining fields are set one by one
 * afterwards: shift date, exception type, process entry row, time bucket and punch rule sequence,
 * expected punch window, origin item IDs and value, and filter range. Until set, the long fields
 * read as 0 and the object fields as null. The originEx flag records which constructor built the
 * instance.
 */
package kd.wtc.wtes.business.ext.model.attitem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.ExAttItemInstanceExt;

public class ExAttItemInstanceExtImpl extends ExAttItemInstanceExt {

    /**
     * True only for instances made by the no-argument constructor. It is final, so it cannot
     * change after construction.
     */
    private final boolean originEx;
    // 归属班次日期
    private LocalDate shiftDate;
    // 假勤例外类型
    private long exTypeId;
    // 例外流程分录行
    private long exProcessId;
    // 归属时间段序列
    private long shiftTimeBucketSeqId;
    // 对应班次应出勤规则序列
    private long shouldPunchCardSeqId;
    /**
     * Start and end of the expected punch window. No check ties them to each other or to
     * shiftDate.
     */
    private LocalDateTime shouldPunchPointStart;
    private LocalDateTime shouldPunchPointEnd;
    /**
     * Origin item version IDs and business object IDs are held as given, so the caller's lists are
     * shared rather than copied.
     */
    private List<Long> originAttItemVids;
    private List<Long> originAttItemBoIds;
    /**
     * Origin value kept apart from the base item value, which the superclass fixes at
     * construction.
     */
    private BigDecimal originAttItemValue;
    /**
     * 过滤范围
     */
    private String exFilterType;

    /**
     * Builds a derived exception item carrying real spec and quantities; originEx is false.
     */
    public ExAttItemInstanceExtImpl(AttItemSpecExt attItemSpecExt, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {
        super(attItemSpecExt, itemValue, day, secondDecimal);
        originEx = false;
    }

    public ExAttItemInstanceExtImpl() {
        // Passes a null spec and zero for value, day and second decimal. Code reading the spec of
        // such an instance must handle null.
        super(null, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        originEx = true;
    }

    public boolean isOriginEx() {
        return originEx;
    }

    public LocalDate getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(LocalDate shiftDate) {
        this.shiftDate = shiftDate;
    }

    public long getExTypeId() {
        return exTypeId;
    }

    public void setExTypeId(long exTypeId) {
        this.exTypeId = exTypeId;
    }

    public long getExProcessId() {
        return exProcessId;
    }

    public void setExProcessId(long exProcessId) {
        this.exProcessId = exProcessId;
    }

    public long getShiftTimeBucketSeqId() {
        return shiftTimeBucketSeqId;
    }

    public void setShiftTimeBucketSeqId(long shiftTimeBucketSeqId) {
        this.shiftTimeBucketSeqId = shiftTimeBucketSeqId;
    }

    public long getShouldPunchCardSeqId() {
        return shouldPunchCardSeqId;
    }

    public void setShouldPunchCardSeqId(long shouldPunchCardSeqId) {
        this.shouldPunchCardSeqId = shouldPunchCardSeqId;
    }

    public List<Long> getOriginAttItemVids() {
        return originAttItemVids;
    }

    public void setOriginAttItemVids(List<Long> originAttItemVids) {
        this.originAttItemVids = originAttItemVids;
    }

    public List<Long> getOriginAttItemBoIds() {
        return originAttItemBoIds;
    }

    public void setOriginAttItemBoIds(List<Long> originAttItemBoIds) {
        this.originAttItemBoIds = originAttItemBoIds;
    }

    public BigDecimal getOriginAttItemValue() {
        return originAttItemValue;
    }

    public void setOriginAttItemValue(BigDecimal originAttItemValue) {
        this.originAttItemValue = originAttItemValue;
    }

    public String getExFilterType() {
        return exFilterType;
    }

    public void setExFilterType(String exFilterType) {
        this.exFilterType = exFilterType;
    }

    public LocalDateTime getShouldPunchPointStart() {
        return shouldPunchPointStart;
    }

    public void setShouldPunchPointStart(LocalDateTime shouldPunchPointStart) {
        this.shouldPunchPointStart = shouldPunchPointStart;
    }

    public LocalDateTime getShouldPunchPointEnd() {
        return shouldPunchPointEnd;
    }

    public void setShouldPunchPointEnd(LocalDateTime shouldPunchPointEnd) {
        this.shouldPunchPointEnd = shouldPunchPointEnd;
    }

    @Override
    public String toString() {
        // Reads base values through super, so subclass overrides of those getters are bypassed.
        // The origin ID lists and origin value are left out of this text.
        return "ExAttItemInstanceExtImpl{" +
                "attItemSpec=" + super.getAttItemSpecExt() +
                ", itemValue=" + super.getItemValue() +
                ", day=" + super.getDay() +
                ", secondDecimal=" + super.getSecondDecimal() +
                ", originEx=" + originEx +
                ", shiftDate=" + shiftDate +
                ", exTypeId=" + exTypeId +
                ", exProcessId=" + exProcessId +
                ", shiftTimeBucketSeqId=" + shiftTimeBucketSeqId +
                ", shouldPunchCardSeqId=" + shouldPunchCardSeqId +
                ", shouldPunchPointStart=" + shouldPunchPointStart +
                ", shouldPunchPointEnd=" + shouldPunchPointEnd +
                ", exFilterType='" + exFilterType + '\'' +
                '}';
    }
}
