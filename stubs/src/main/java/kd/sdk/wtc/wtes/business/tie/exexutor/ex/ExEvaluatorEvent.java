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
    private final TieContextExt tieContext;
    private final List<ShiftSessionExt> shiftSessions;
    private final List<AttBillTimeBucketExt> billTimeBuckets;
    private final List<LogicCardExt> logicCards;
    private List<AttItemInstanceExt> attItemSpecExtList = new ArrayList<>();

    public ExEvaluatorEvent(TieContextExt tieContext, List<ShiftSessionExt> shiftSessions,
                            List<AttBillTimeBucketExt> billTimeBuckets, List<LogicCardExt> logicCards) {
        this.tieContext = tieContext;
        this.shiftSessions = shiftSessions;
        this.billTimeBuckets = billTimeBuckets;
        this.logicCards = logicCards;
    }

    public TieContextExt getTieContext() { return tieContext; }
    public List<ShiftSessionExt> getShiftSessions() { return shiftSessions; }
    public List<AttBillTimeBucketExt> getBillTimeBuckets() { return billTimeBuckets; }
    public List<LogicCardExt> getLogicCards() { return logicCards; }
    public List<AttItemInstanceExt> getAttItemSpecExtList() { return attItemSpecExtList; }
    public void setAttItemSpecExtList(List<AttItemInstanceExt> attItemSpecExtList) { this.attItemSpecExtList = attItemSpecExtList; }
}
