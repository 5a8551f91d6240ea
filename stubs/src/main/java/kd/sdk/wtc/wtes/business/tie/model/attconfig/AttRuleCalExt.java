// Stand-in for the Cosmic SDK interface AttRuleCalExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attconfig;

import java.time.LocalDate;
import java.util.List;

public interface AttRuleCalExt {
    String getConditionJson();
    String getLimitConditionJson();
    List<AttCustomDurationExt> getAttCustomDurations(LocalDate chainDate);
}
