// Stand-in for the Cosmic SDK quota-detail DTO an extension may adjust after a quota step; setters mark it modified.
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public abstract class QuotaDetail {
    protected Long id;
    protected Long attFileVid;
    protected Long orgId;
    protected Long qtTypeId;
    protected Long pCycleId;
    protected Integer periodNum;
    protected String source;
    protected BigDecimal genValue;
    protected Date genStartDate;
    protected Date genEndDate;
    protected Date useStartDate;
    protected Date useEndDate;
    protected BigDecimal ownValue;
    protected BigDecimal ownOdValue;
    protected BigDecimal usableValue;
    protected BigDecimal canBeOdValue;
    protected String desc;
    protected BigDecimal carryDownedValue;
    protected BigDecimal departCarryValue;
    protected BigDecimal carryToBusinessValue;
    protected BigDecimal invalidValue;
    protected BigDecimal settlementValue;
    protected boolean modify;

    protected QuotaDetail(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
                          String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                          Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                          BigDecimal canBeOdValue, Date changeDate) {
        this.id = id;
        this.attFileVid = attFileVid;
        this.orgId = orgId;
        this.qtTypeId = qtTypeId;
        this.pCycleId = pCycleId;
        this.periodNum = periodNum;
        this.source = source;
        this.genValue = genValue;
        this.genStartDate = genStartDate;
        this.genEndDate = genEndDate;
        this.useStartDate = useStartDate;
        this.useEndDate = useEndDate;
        this.ownValue = ownValue;
        this.ownOdValue = ownOdValue;
        this.usableValue = usableValue;
        this.canBeOdValue = canBeOdValue;
    }

    public Long getId() { return id; }
    public Long getAttFileVid() { return attFileVid; }
    public Long getOrgId() { return orgId; }
    public Long getQtTypeId() { return qtTypeId; }
    public Long getpCycleId() { return pCycleId; }
    public Integer getPeriodNum() { return periodNum; }
    public String getSource() { return source; }
    public boolean isModify() { return modify; }

    public BigDecimal getGenValue() { return genValue; }
    public Date getGenStartDate() { return genStartDate; }
    public Date getGenEndDate() { return genEndDate; }
    public Date getUseStartDate() { return useStartDate; }
    public Date getUseEndDate() { return useEndDate; }
    public BigDecimal getOwnValue() { return ownValue; }
    public BigDecimal getOwnOdValue() { return ownOdValue; }
    public BigDecimal getUsableValue() { return usableValue; }
    public BigDecimal getCanBeOdValue() { return canBeOdValue; }
    public String getDesc() { return desc; }
    public BigDecimal getCarryDownedValue() { return carryDownedValue; }
    public BigDecimal getDepartCarryValue() { return departCarryValue; }
    public BigDecimal getCarryToBusinessValue() { return carryToBusinessValue; }
    public BigDecimal getInvalidValue() { return invalidValue; }
    public BigDecimal getSettlementValue() { return settlementValue; }
}
