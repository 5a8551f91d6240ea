// Stand-in for the WTC task framework's attendance-calculation task detail (kd.wtc.wtbs): adds the file's calculation dates.
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.Date;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class TieCalTaskDetail extends WTCCalTaskDetailEntity {
    private static final long serialVersionUID = 1L;

    private Date accountTo;
    private Date lockTo;
    private Date attFileStartDate;
    private Date attFileEndDate;
    private Date allowReAccountTime;

    public Date getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(Date accountTo) {
        this.accountTo = accountTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getAllowReAccountTime() {
        return allowReAccountTime;
    }

    public void setAllowReAccountTime(Date allowReAccountTime) {
        this.allowReAccountTime = allowReAccountTime;
    }
}
