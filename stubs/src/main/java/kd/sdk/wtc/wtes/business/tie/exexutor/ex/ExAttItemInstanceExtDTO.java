// Stand-in for the Cosmic SDK DTO of an exception item value an extension adds (item, values, exception type, shift and punch data).
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;

public class ExAttItemInstanceExtDTO {
    private AttItemSpecExt attItemSpecExt;
    private BigDecimal itemValue;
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

    public AttItemSpecExt getAttItemSpecExt() { return attItemSpecExt; }
    public BigDecimal getItemValue() { return itemValue; }
    public BigDecimal getSecondDecimal() { return secondDecimal; }
    public LocalDate getShiftDate() { return shiftDate; }
    public long getExTypeId() { return exTypeId; }
    public long getExProcessId() { return exProcessId; }
    public long getShiftTimeBucketSeqId() { return shiftTimeBucketSeqId; }
    public long getShouldPunchCardSeqId() { return shouldPunchCardSeqId; }
    public LocalDateTime getShouldPunchPointStart() { return shouldPunchPointStart; }
    public LocalDateTime getShouldPunchPointEnd() { return shouldPunchPointEnd; }
    public String getExFilterType() { return exFilterType; }
}
