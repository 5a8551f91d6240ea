// Stand-in for the Cosmic SDK DTO of one quota cycle an extension supplies (index, period, interval, value).
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;

public class CircleRest {
    private Integer index;
    private Date startDate;
    private Date endDate;
    private Integer interval;
    private Integer cirValue;

    public CircleRest() {
    }

    public Integer getIndex() { return index; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
    public Integer getInterval() { return interval; }
    public Integer getCirValue() { return cirValue; }
}
