// Stand-in for the lactation-leave settings stored as JSON on a leave bill row (kd.wtc.wtbs.wtabm.common.entity): a fastjson bean.
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.Date;

public class VaLactationTimeStorage implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal offTimePerDay;
    private String dayType;
    private Date startDate;
    private Date endDate;

    public BigDecimal getOffTimePerDay() {
        return offTimePerDay;
    }

    public void setOffTimePerDay(BigDecimal offTimePerDay) {
        this.offTimePerDay = offTimePerDay;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}
