/*
 * Holds one start and end date pair for compensatory-leave time control, plus the dates inside it
 * that carry no restriction.
 */
package kd.wtc.wtes.business.model.rlad;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 补休时间管控 -> 补休时间段（单日）
 * 
 */
public class AdTimeScopeRange {

    /**
     * 范围内 不限制的 日期列表
     */
    private List<LocalDate> sameRangeDateList;

    private LocalDate startDate;

    private LocalDate endDate;

    public AdTimeScopeRange(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns null until addSameRangeDate is first called, so callers must check for null, not
     * just for empty.
     */
    public List<LocalDate> getSameRangeDateList() {
        return sameRangeDateList;
    }

    public void addSameRangeDate(LocalDate localDate) {
        if (sameRangeDateList == null) {
            sameRangeDateList = new ArrayList<>(16);
        }
        this.sameRangeDateList.add(localDate);
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
