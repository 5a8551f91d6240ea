/*
 * Mutable holder for one logical attendance period: an id with its start and end dates; the id is
 * 0 and the dates are null until their setters run.
 */
package kd.wtc.wtes.business.model;

import java.util.Date;

/**
 * 逻辑考勤期间
 */
public class AttPeriodModel {

    private long id;

    private Date startDate;

    private Date endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
