// Stand-in for the Cosmic SDK interface AttRuleExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attconfig;

import java.time.LocalDate;
import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface AttRuleExt extends TimeSeqVersionExt {
    List<AttRuleCalExt> getAttRuleCal();
    AttendConfigExt getAttendConfigTimeSeqBo(LocalDate chainDate);
    boolean isContainOverTime();
    Long getShouldAttendDay();
    Long getShouldAttendHour();
}
