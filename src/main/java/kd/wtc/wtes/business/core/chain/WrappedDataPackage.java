/*
 * Presents a chain executor's progress as a read-only DataPackage view. Version, person id, chain
 * date, status and scheme identity are read straight from the executor on every call. The
 * data-node list and the phase-result list are built lazily on first request and then cached, so
 * later calls return the same list objects even if the executor has moved on. The nested phase and
 * step wrappers mirror the executor hierarchy, from phase executors down to step executors, and
 * the phase wrapper caches its step list the same way. Setting the empty flag makes both list
 * getters return empty lists whatever the executor holds.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;

class WrappedDataPackage<T extends ITieDataNode<T>> implements DataPackage<T>{
    private final TieChainExecutor<T> chainExecutor;
    /**
     * Cached on the first call to getPhaseDataResults; null means it has not been built yet.
     */
    private List<PhaseDataResult<T>> phaseDataResults;
    /**
     * Cached on the first call to getAllDataNodes as a LinkedList copy, so appending the running
     * phase's nodes changes only this copy and not the executor's list.
     */
    private List<T> allDataNodes;
    /**
     * When true, getAllDataNodes and getPhaseDataResults return empty lists without building their
     * caches, while the scalar getters still read the executor.
     */
    boolean emptyDataPackage = false;
    @Override
    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    @Override
    public void setEmptyDataPackage(boolean isEmptyDataPackage) {
        this.emptyDataPackage = isEmptyDataPackage;
    }

    public WrappedDataPackage(TieChainExecutor<T> chainExecutor){
        this.chainExecutor = chainExecutor;
    }

    @Override
    public List<T> getAllDataNodes() {
        // The flag is checked before the cache, so setting it later hides nodes already cached,
        // and clearing it exposes that cache again.
        if(isEmptyDataPackage()){
            return Collections.emptyList();
        }
        if(allDataNodes == null){
            allDataNodes = new LinkedList<>(chainExecutor.getResultDataNodes());
            // An UNKNOWN chain status means the chain has not finished, so the finished result
            // nodes are topped up with the partial output of the phase still running.
            if(chainExecutor.getResultStatus() == TieStatus.UNKNOWN){
                appendExecutingResults();
            }
        }
        return allDataNodes;
    }

    /**
     * 处理正在执行的数据结果
     */
    private void appendExecutingResults() {
        //获取所有已执行的phase
        List<TiePhaseExecutor<T>> phaseExecutors = chainExecutor.getExecutedExecutors();
        // With no executed phase there is nothing in progress to append.
        if(!phaseExecutors.isEmpty()) {
            // Only the last executed phase is inspected, and its nodes are added only while its
            // own status is still UNKNOWN.
            TiePhaseExecutor<T> lastPhase = phaseExecutors.get(phaseExecutors.size() - 1);
            if(lastPhase.getResultStatus() == TieStatus.UNKNOWN){
                //正在执行的节点
                allDataNodes.addAll(lastPhase.getResultDataNodes());
            }
        }
    }

    @Override
    public List<PhaseDataResult<T>> getPhaseDataResults() {
        if(isEmptyDataPackage()){
            return Collections.emptyList();
        }
        if(phaseDataResults == null){
            // Wraps each executed phase executor in execution order; each wrapper builds its step
            // list on its own first request.
            phaseDataResults = chainExecutor.getExecutedExecutors().
                    stream().map(PhaseDataResultDefault::new)
                    .collect(Collectors.toList());
        }
        return phaseDataResults;
    }

    @Override
    public String getVersion() {
        return chainExecutor.getTieRequest().getVersion();
    }

    @Override
    public long getAttPersonId() {
        return chainExecutor.getAttSubjectEntry().getAttPersonId();
    }

    @Override
    public LocalDate getChainDate() {
        return chainExecutor.getChainDate();
    }

    @Override
    public TieStatus getResultStatus() {
        return chainExecutor.getResultStatus();
    }

    @Override
    public TieSchemeIdentity getTieSchemeIdentity() {
        return chainExecutor.getSchemeIdentity();
    }

    private static class PhaseDataResultDefault<T extends ITieDataNode<T>> implements PhaseDataResult<T>{
        TiePhaseExecutor<T> phase;
        List<StepDataResult<T>> stepDataResults;

        PhaseDataResultDefault(TiePhaseExecutor<T> phase) {
            this.phase = phase;
        }

        @Override
        public List<StepDataResult<T>> getStepDataResults() {
            // Uses the same lazy caching as the outer class, so the step list is fixed at the
            // first call.
            if(stepDataResults == null){
                stepDataResults = phase.getExecutedExecutors().stream()
                        .map(StepDataResultDefault::new)
                        .collect(Collectors.toList());
            }
            return stepDataResults;
        }

        @Override
        public String getNumber() {
            return phase.getPhaseIdentity().getNumber();
        }

        @Override
        public String getName() {
            return phase.getExecutorName();
        }

        @Override
        public Long getId() {
            return phase.getPhaseIdentity().getId();
        }

        @Override
        public TieStatus getResultStatus() {
            return phase.getResultStatus();
        }

        @Override
        public String toString() {
            return "PhaseDataResultDefault{" +
                    "phaseNumber=" + getNumber() +
                    ", getDataNodes=" + getStepDataResults() +
                    '}';
        }
    }

    private static class StepDataResultDefault<T extends ITieDataNode<T>> implements StepDataResult<T>{
        TieStepExecutor<T> stepExecutor;

        public StepDataResultDefault(TieStepExecutor<T> stepExecutor) {
            this.stepExecutor = stepExecutor;
        }

        @Override
        public List<T> getDataNodes() {
            // Not cached: each call reads the step executor's current result nodes.
            return stepExecutor.getResultDataNodes();
        }

        @Override
        public long getId() {
            return stepExecutor.getStepIdentity().getId();
        }

        @Override
        public long getStepEntryId() {
            return stepExecutor.getStepIdentity().getStepEntryId();
        }

        @Override
        public String getNumber() {
            return stepExecutor.getStepIdentity().getNumber();
        }

        @Override
        public String getName() {
            return stepExecutor.getExecutorName();
        }

        @Override
        public TieStatus getResultStatus() {
            return stepExecutor.getResultStatus();
        }

        @Override
        public String toString() {
            return "StepDataResultDefault{" +
                    "id=" + getId() +
                    ",number=" + getNumber() +
                    ",dataNodes=" + getDataNodes() +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Calls getPhaseDataResults, so printing the package also builds and caches the phase
        // list, and an empty package prints an empty phase list.
        return "DataPackage{" +
                "version=" + getVersion() +
                ", attPersonId=" + getAttPersonId() +
                ", chainDate=" + getChainDate() +
                ", phaseDataResults=" + getPhaseDataResults() +
                ", tieSchemeNumber=" + getTieSchemeIdentity().getNumber() +
                '}';
    }
}
