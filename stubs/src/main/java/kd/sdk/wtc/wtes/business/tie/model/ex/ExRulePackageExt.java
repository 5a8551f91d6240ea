// Stand-in for the Cosmic SDK interface ExRulePackageExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.ex;

import java.time.LocalDate;
import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface ExRulePackageExt extends TimeSeqVersionExt {
    List<ExConfigExt> getConfigList(LocalDate chainDate);
    List<ExRuleEntryExt> getEntryPackageList();
    long getExProcessId();
}
