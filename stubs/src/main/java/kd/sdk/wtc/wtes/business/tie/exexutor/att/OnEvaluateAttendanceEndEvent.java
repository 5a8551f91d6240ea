// Stand-in for the Cosmic SDK event at the end of attendance evaluation: actual buckets, item values so far, and the values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public class OnEvaluateAttendanceEndEvent {
    private final TieContextExt tieContext;
    private final List<TimeBucketExt> actualTimeBuckets;
    private final Map<Long, AttItemInstanceExt> curStageInstanceMap;
    private final Map<Long, AttItemInstanceExt> curChainInstanceMap;
    private final String phaseResult;
    private List<AttItemInstanceExt> attItemSpecExtList = new ArrayList<>();

    public OnEvaluateAttendanceEndEvent(TieContextExt tieContext, List<TimeBucketExt> actualTimeBuckets,
                                        Map<Long, AttItemInstanceExt> curStageInstanceMap,
                                        Map<Long, AttItemInstanceExt> curChainInstanceMap, String phaseResult) {
        this.tieContext = tieContext;
        this.actualTimeBuckets = actualTimeBuckets;
        this.curStageInstanceMap = curStageInstanceMap;
        this.curChainInstanceMap = curChainInstanceMap;
        this.phaseResult = phaseResult;
    }

    public TieContextExt getTieContext() { return tieContext; }
    public List<TimeBucketExt> getActualTimeBuckets() { return actualTimeBuckets; }
    public Map<Long, AttItemInstanceExt> getCurStageInstanceMap() { return curStageInstanceMap; }
    public Map<Long, AttItemInstanceExt> getCurChainInstanceMap() { return curChainInstanceMap; }
    public String getPhaseResult() { return phaseResult; }
    public List<AttItemInstanceExt> getAttItemSpecExtList() { return attItemSpecExtList; }
    public void setAttItemSpecExtList(List<AttItemInstanceExt> attItemSpecExtList) { this.attItemSpecExtList = attItemSpecExtList; }
}
