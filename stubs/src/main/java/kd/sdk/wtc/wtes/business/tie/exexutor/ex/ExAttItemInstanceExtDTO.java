// Stand-in for the Cosmic SDK DTO of an exception item value an extension adds (item, values, exception type, shift and punch data).
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;

public class ExAttItemInstanceExtDTO {
    private AttItemSpecExt attItemSpecExt;
    private BigDecimal itemValue;
    private BigDecimal day;
    private BigDecimal secondDecimal;
    private LocalDate shiftDate;
    private long exTypeId;
    private long exProcessId;
    private long shiftTimeBucketSeqId;
    private long shouldPunchCardSeqId;
    private LocalDateTime shouldPunchPointStart;
    private LocalDateTime shouldPunchPointEnd;
    private String exFilterType;

    public ExAttItemInstanceExtDTO() {
    }

    public ExAttItemInstanceExtDTO(AttItemSpecExt attItemSpecExt, BigDecimal itemValue, BigDecimal day,
                                   BigDecimal secondDecimal) {
        this.attItemSpecExt = attItemSpecExt;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = secondDecimal;
    }

    public AttItemSpecExt getAttItemSpecExt() { return attItemSpecExt; }
    public void setAttItemSpecExt(AttItemSpecExt attItemSpecExt) { this.attItemSpecExt = attItemSpecExt; }
    public BigDecimal getItemValue() { return itemValue; }
    public void setItemValue(BigDecimal itemValue) { this.itemValue = itemValue; }
    public BigDecimal getDay() { return day; }
    public void setDay(BigDecimal day) { this.day = day; }
    public BigDecimal getSecondDecimal() { return secondDecimal; }
    public void setSecondDecimal(BigDecimal secondDecimal) { this.secondDecimal = secondDecimal; }
    public LocalDate getShiftDate() { return shiftDate; }
    public void setShiftDate(LocalDate shiftDate) { this.shiftDate = shiftDate; }
    public long getExTypeId() { return exTypeId; }
    public void setExTypeId(long exTypeId) { this.exTypeId = exTypeId; }
    public long getExProcessId() { return exProcessId; }
    public void setExProcessId(long exProcessId) { this.exProcessId = exProcessId; }
    public long getShiftTimeBucketSeqId() { return shiftTimeBucketSeqId; }
    public void setShiftTimeBucketSeqId(long shiftTimeBucketSeqId) { this.shiftTimeBucketSeqId = shiftTimeBucketSeqId; }
    public long getShouldPunchCardSeqId() { return shouldPunchCardSeqId; }
    public void setShouldPunchCardSeqId(long shouldPunchCardSeqId) { this.shouldPunchCardSeqId = shouldPunchCardSeqId; }
    public LocalDateTime getShouldPunchPointStart() { return shouldPunchPointStart; }
    public void setShouldPunchPointStart(LocalDateTime shouldPunchPointStart) { this.shouldPunchPointStart = shouldPunchPointStart; }
    public LocalDateTime getShouldPunchPointEnd() { return shouldPunchPointEnd; }
    public void setShouldPunchPointEnd(LocalDateTime shouldPunchPointEnd) { this.shouldPunchPointEnd = shouldPunchPointEnd; }
    public String getExFilterType() { return exFilterType; }
    public void setExFilterType(String exFilterType) { this.exFilterType = exFilterType; }
}
