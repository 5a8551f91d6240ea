// Stand-in for the Cosmic SDK interface OtRuleCalCompenConfigExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Set;

public interface OtRuleCalCompenConfigExt {
    Long getOtCompenMode();
    Long getEntryId();
    Set<Long> getOriginalPrjSet();
    BigDecimal getOriginalConf();
    Set<Long> getOriginalCalPrjSet();
    OtSubConfigExt getOtSubConfig(LocalDate chainDate);
    Set<Long> getSubPrjSet();
    Long getBfRoundingRule();
    Set<Long> getResultPrjSet();
}
