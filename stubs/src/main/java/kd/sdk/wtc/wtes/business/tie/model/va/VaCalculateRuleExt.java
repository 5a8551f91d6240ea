// Stand-in for the Cosmic SDK interface VaCalculateRuleExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.va;

import java.time.LocalDate;

public interface VaCalculateRuleExt {
    long getVaTypeId();
    String getCondition();
    String getLimitJson();
    long getOriginId();
    long getRoundRuleId();
    long getRoundAttId();
    long getResultId();
    long getDeductionRuleId();
    boolean isQuota();
    long getTimeByShiftItemId();
    long getTimeByDayItemId();
    VaBaseSetPackageExt getVaBaseSetPackage(LocalDate chainDate);
}
