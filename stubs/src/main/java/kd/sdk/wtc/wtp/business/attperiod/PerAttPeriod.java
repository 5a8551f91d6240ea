// Stand-in for the Cosmic SDK DTO of a person's attendance period as handed to quota cycle extensions.
package kd.sdk.wtc.wtp.business.attperiod;

import java.util.Date;

/**
 * Setters only here, so values cannot be read back; the SDK class also has getters.
 */
public class PerAttPeriod {
    private Long personId;
    private Long fileBoId;
    private Long fileId;
    private Long attPeriodId;
    private Long periodId;
    private Date perAttPeriodStartDate;
    private Date perAttPeriodEndDate;

    public void setPersonId(Long personId) { this.personId = personId; }
    public void setFileBoId(Long fileBoId) { this.fileBoId = fileBoId; }
    public void setFileId(Long fileId) { this.fileId = fileId; }
    public void setAttPeriodId(Long attPeriodId) { this.attPeriodId = attPeriodId; }
    public void setPeriodId(Long periodId) { this.periodId = periodId; }
    public void setPerAttPeriodStartDate(Date perAttPeriodStartDate) { this.perAttPeriodStartDate = perAttPeriodStartDate; }
    public void setPerAttPeriodEndDate(Date perAttPeriodEndDate) { this.perAttPeriodEndDate = perAttPeriodEndDate; }
}
