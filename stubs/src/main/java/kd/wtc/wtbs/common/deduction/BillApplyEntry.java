// Stand-in for the sibling module wtbs' bill entry model (kd.wtc.wtbs.common.deduction): one leave entry with its per-day split.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillApplyEntry implements Serializable {
    private long entryId;
    private Date startDate;
    private Date endDate;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;
    private String entryUnit;
    private String vacationType;
    private long deductionRuleId;
    private boolean disposable;
    private boolean nonQuota;
    private List<BillEntryDateSplit> splitList = new ArrayList<>();

    public long getEntryId() {
        return entryId;
    }

    public BillApplyEntry setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public BillApplyEntry setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BillApplyEntry setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BillApplyEntry setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
        return this;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public BillApplyEntry setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
        return this;
    }

    public String getEntryUnit() {
        return entryUnit;
    }

    public BillApplyEntry setEntryUnit(String entryUnit) {
        this.entryUnit = entryUnit;
        return this;
    }

    public String getVacationType() {
        return vacationType;
    }

    public BillApplyEntry setVacationType(String vacationType) {
        this.vacationType = vacationType;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public BillApplyEntry setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public BillApplyEntry setDisposable(boolean disposable) {
        this.disposable = disposable;
        return this;
    }

    public boolean isNonQuota() {
        return nonQuota;
    }

    public BillApplyEntry setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
        return this;
    }

    public List<BillEntryDateSplit> getSplitList() {
        return splitList;
    }

    public BillApplyEntry setSplitList(List<BillEntryDateSplit> splitList) {
        this.splitList = splitList;
        return this;
    }

    /** Re-totals the entry's day and hour durations from its per-day split (when it has one). */
    public void adjustSplitTime() {
        if (splitList == null || splitList.isEmpty()) {
            return;
        }
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (BillEntryDateSplit split : splitList) {
            day = day.add(split.getVaTimeDay() == null ? BigDecimal.ZERO : split.getVaTimeDay());
            hour = hour.add(split.getVaTimeHour() == null ? BigDecimal.ZERO : split.getVaTimeHour());
        }
        this.vaTimeDay = day;
        this.vaTimeHour = hour;
    }

    @Override
    public String toString() {
        return "BillApplyEntry{entryId=" + entryId + ", startDate=" + startDate + ", endDate=" + endDate + ", day=" + vaTimeDay
                + ", hour=" + vaTimeHour + ", deductionRuleId=" + deductionRuleId + ", splits=" + splitList + "}";
    }
}
