// Stand-in for the Cosmic SDK DTO of a person's attendance period as handed to quota cycle extensions.
package kd.sdk.wtc.wtp.business.attperiod;

import java.util.Date;

public class PerAttPeriod {
    private Long personId;
    private Long fileBoId;
    private Long fileId;
    private Long attPeriodId;
    private Long periodId;
    private Date perAttPeriodStartDate;
    private Date perAttPeriodEndDate;

    public Long getPersonId() { return personId; }
    public void setPersonId(Long personId) { this.personId = personId; }
    public Long getFileBoId() { return fileBoId; }
    public void setFileBoId(Long fileBoId) { this.fileBoId = fileBoId; }
    public Long getFileId() { return fileId; }
    public void setFileId(Long fileId) { this.fileId = fileId; }
    public Long getAttPeriodId() { return attPeriodId; }
    public void setAttPeriodId(Long attPeriodId) { this.attPeriodId = attPeriodId; }
    public Long getPeriodId() { return periodId; }
    public void setPeriodId(Long periodId) { this.periodId = periodId; }
    public Date getPerAttPeriodStartDate() { return perAttPeriodStartDate; }
    public void setPerAttPeriodStartDate(Date perAttPeriodStartDate) { this.perAttPeriodStartDate = perAttPeriodStartDate; }
    public Date getPerAttPeriodEndDate() { return perAttPeriodEndDate; }
    public void setPerAttPeriodEndDate(Date perAttPeriodEndDate) { this.perAttPeriodEndDate = perAttPeriodEndDate; }
}
