// Stand-in for the Cosmic SDK event at the end of attendance evaluation: actual buckets, item values so far, and the values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public class OnEvaluateAttendanceEndEvent {
    private List<AttItemInstanceExt> attItemSpecExtList = new ArrayList<>();

    public OnEvaluateAttendanceEndEvent(TieContextExt tieContext, List<TimeBucketExt> actualTimeBuckets,
                                        Map<Long, AttItemInstanceExt> curStageInstanceMap,
                                        Map<Long, AttItemInstanceExt> curChainInstanceMap, String phaseResult) {
    }

    public List<AttItemInstanceExt> getAttItemSpecExtList() { return attItemSpecExtList; }
}
