// Stand-in for the sibling module wtbs' per-day split of a bill entry (kd.wtc.wtbs.common.deduction).
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit implements Serializable {
    private long entryId;
    private Date date;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public BillEntryDateSplit() {
    }

    public BillEntryDateSplit(long entryId, Date date, BigDecimal vaTimeDay, BigDecimal vaTimeHour) {
        this.entryId = entryId;
        this.date = date;
        this.vaTimeDay = vaTimeDay == null ? BigDecimal.ZERO : vaTimeDay;
        this.vaTimeHour = vaTimeHour == null ? BigDecimal.ZERO : vaTimeHour;
    }

    @Override
    public String toString() {
        return "Split{" + date + ", day=" + vaTimeDay + ", hour=" + vaTimeHour + "}";
    }
}
