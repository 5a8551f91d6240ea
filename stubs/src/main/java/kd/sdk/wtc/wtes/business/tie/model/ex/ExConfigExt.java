// Stand-in for the Cosmic SDK interface ExConfigExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.ex;

import java.util.List;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface ExConfigExt extends TimeSeqVersionExt {
    String getConditions();
    List<ExConfigEntryExt> getEntryList();
    Long getExTypeId();
    boolean isCustom();
    Long getPeriodFilter();
    boolean isAllPunchCard();
    boolean isFlexAttendance();
    boolean isOff();
    RuleConditionInfo getConditionInfo();
}
