/*
 * One date-ranged proportion row of a quota conversion configuration. The dates are stored as
 * strings, and the setters return this so a row can be built in one chain.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 额度转换配置 子分录
 */
public class QTInConvertEntry implements Serializable {
    private static final long serialVersionUID = -3448764478602092527L;

    private String startDate;
    private String endDate;
    private BigDecimal proportion;

    /**
     * A null date is reported as "", so callers can test for emptiness without a null check. The
     * proportion getter has no such default and may return null.
     */
    public String getStartDate() {
        return startDate == null ? "" : startDate;
    }

    public QTInConvertEntry setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getEndDate() {
        return endDate == null ? "" : endDate;
    }

    public QTInConvertEntry setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getProportion() {
        return proportion;
    }

    public QTInConvertEntry setProportion(BigDecimal proportion) {
        this.proportion = proportion;
        return this;
    }
}
