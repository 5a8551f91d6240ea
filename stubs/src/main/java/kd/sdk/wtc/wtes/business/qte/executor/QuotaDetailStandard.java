// Stand-in for the Cosmic SDK quota detail of the standard generation step.
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailStandard extends QuotaDetail {
    public QuotaDetailStandard(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
                          String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                          Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                          BigDecimal canBeOdValue, Date changeDate) {
        super(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
    }
}
