// Stand-in for the Cosmic SDK interface OtRuleCalConfigExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

import java.util.List;

public interface OtRuleCalConfigExt {
    OtRuleCalCompenConfigExt getMatchOtRuleCalCompenConfig();
    List<OtRuleCalCompenConfigExt> getOtRuleCalCompenConfigs();
    Boolean isEmpChoice();
    String getLimitScope();
    String getDateRangeCondition();
    Long getOtType();
    Long getDataSources();
    Long getEntryId();
    String getOtCompenMode();
}
