/*
 * Exposes one phase's result as its ordered step results, and flattens the data nodes of all steps
 * into one list that keeps only nodes flagged as leaves of the phase, in step order.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieStatus;

public interface QuotaPhaseDataResult<T extends IQuotaDataNode<T>> {

    List<QuotaStepDataResult<T>> getStepDataResults();

    default List<T> getPhaseLeafDataNodes(){
        List<QuotaStepDataResult<T>> quotaStepDataResults = getStepDataResults();
        // With no steps, the shared immutable empty list is returned instead of a new list.
        if (quotaStepDataResults.isEmpty()){
            return Collections.emptyList();
        }
        List<T> phaseResult = new LinkedList<>();
        for (QuotaStepDataResult<T> quotaStepDataResult : quotaStepDataResults) {
            phaseResult.addAll(quotaStepDataResult.getDataNodes());
        }
        // Filtering happens after every step's nodes are gathered, e.g. step A with a1 (leaf) and
        // a2 plus step B with b1 (leaf) yields [a1, b1].
        return phaseResult
                .stream()
                .filter(IQuotaDataNode::isLeafInPhase)
                .collect(Collectors.toList());
    }

    String getNumber();
    TieStatus getResultStatus();
    String getName();
}
