// Stand-in for the Cosmic SDK interface TravelRuleExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.tvl;

import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface TravelRuleExt extends TimeSeqVersionExt {
    List<TravelEntryExt> getEntryPackageList();
}
