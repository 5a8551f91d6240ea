// Stand-in for the Cosmic SDK interface VaRulePackageExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.va;

import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface VaRulePackageExt extends TimeSeqVersionExt {
    List<VaCalculateRuleExt> getEntryPackageList();
}
