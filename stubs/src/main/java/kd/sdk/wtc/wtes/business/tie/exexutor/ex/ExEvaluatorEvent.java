// Stand-in for the Cosmic SDK event of ExEvaluatorExpService: break sessions, bill buckets and cards of the day, and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class ExEvaluatorEvent {
    private List<AttItemInstanceExt> attItemSpecExtList = new ArrayList<>();

    public ExEvaluatorEvent(TieContextExt tieContext, List<ShiftSessionExt> shiftSessions,
                            List<AttBillTimeBucketExt> billTimeBuckets, List<LogicCardExt> logicCards) {
    }

    public List<AttItemInstanceExt> getAttItemSpecExtList() { return attItemSpecExtList; }
}
