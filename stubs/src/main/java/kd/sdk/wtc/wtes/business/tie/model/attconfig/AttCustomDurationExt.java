// Stand-in for the Cosmic SDK interface AttCustomDurationExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attconfig;

import java.util.List;
import kd.bos.dataentity.Tuple;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface AttCustomDurationExt extends TimeSeqVersionExt {
    String getAttItemNumber();
    Long getAttItemBid();
    List<Tuple<Long, String>> getDurationEntryList();
    List<Tuple<Long, Long>> getCondEntryList();
}
