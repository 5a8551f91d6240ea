/*
 * Exposes a chain executor's results as a data package. Node and phase lists are built on first
 * access and then cached, so later changes to the executor are not reflected. Setting the empty
 * flag makes both lists empty whatever the executor holds. The nested phase and step views read
 * their executors on each call, except for the step list, which each phase view caches.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

class QuotaWrappedDataPackage<T extends IQuotaDataNode<T>> extends ScalableExtObj implements QuotaDataPackage<T> {

    private final QuotaChainExecutor<T> chainExecutor;

    private List<QuotaPhaseDataResult<T>> phaseDataResults;

    private List<T> allDataNodes;
    /**
     * When true, getAllDataNodes and getPhaseDataResults return empty lists and never touch the
     * executor.
     */
    boolean emptyDataPackage = false;

    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private int bitMap = 0;

    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    @Override
    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    @Override
    public void setEmptyDataPackage(boolean isEmptyDataPackage) {
        this.emptyDataPackage = isEmptyDataPackage;
    }

    public QuotaWrappedDataPackage(QuotaChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    /**
     * Copies the chain's result nodes into a new list. If the chain status is UNKNOWN, it also
     * appends the nodes of the last executed phase when that phase is UNKNOWN too. For example,
     * with 5 chain nodes and an UNKNOWN last phase holding 2 nodes, the list has 7. The first
     * result is cached.
     */
    @Override
    public List<T> getAllDataNodes() {
        if(isEmptyDataPackage()){
            return Collections.emptyList();
        }
        if (allDataNodes == null) {
            allDataNodes = new LinkedList<>(chainExecutor.getResultDataNodes());
            if (chainExecutor.getResultStatus() == TieStatus.UNKNOWN) {
                appendExecutingResults();
            }
        }
        return allDataNodes;
    }

    /**
     * Only the last executed phase is checked; earlier phases are not appended here.
     */
    private void appendExecutingResults() {
        List<QuotaPhaseExecutor<T>> phaseExecutors = chainExecutor.getExecutedExecutors();
        if (!phaseExecutors.isEmpty()) {
            QuotaPhaseExecutor<T> lastPhase = phaseExecutors.get(phaseExecutors.size() - 1);
            if (lastPhase.getResultStatus() == TieStatus.UNKNOWN) {
                allDataNodes.addAll(lastPhase.getResultDataNodes());
            }
        }
    }

    /**
     * Builds one view per executed phase, in the executor's order, and caches the list after the
     * first call.
     */
    @Override
    public List<QuotaPhaseDataResult<T>> getPhaseDataResults() {
        if(isEmptyDataPackage()){
            return Collections.emptyList();
        }
        if (phaseDataResults == null) {
            phaseDataResults = chainExecutor.getExecutedExecutors().stream()
                    .map(PhaseDataResultDefault::new)
                    .collect(Collectors.toList());
        }
        return phaseDataResults;
    }

    @Override
    public String getVersion() {
        return chainExecutor.getQuotaRequest().getVersion();
    }

    @Override
    public long getAttPersonId() {
        return chainExecutor.getAttSubjectEntry().getPersonId();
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
    public TieSchemeIdentity getQuotaSchemeIdentity() {
        return chainExecutor.getSchemeIdentity();
    }

    /**
     * Reads the number, name and status from the phase on each call, but caches the step list on
     * first access.
     */
    private static class PhaseDataResultDefault<T extends IQuotaDataNode<T>> implements QuotaPhaseDataResult<T> {

        QuotaPhaseExecutor<T> phase;
        List<QuotaStepDataResult<T>> stepDataResults;

        PhaseDataResultDefault(QuotaPhaseExecutor<T> phase) {
            this.phase = phase;
        }

        @Override
        public List<QuotaStepDataResult<T>> getStepDataResults() {
            if (stepDataResults == null) {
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

    /**
     * Unlike the step executor's own result holder, this reads nodes, identity and status from the
     * live executor on every call.
     */
    private static class StepDataResultDefault<T extends IQuotaDataNode<T>> implements QuotaStepDataResult<T> {

        QuotaStepExecutor<T> stepExecutor;

        public StepDataResultDefault(QuotaStepExecutor<T> stepExecutor) {
            this.stepExecutor = stepExecutor;
        }

        @Override
        public List<T> getDataNodes() {
            return stepExecutor.getResultDataNodes();
        }

        @Override
        public long getId() {
            return stepExecutor.getStepIdentity().getId();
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

    /**
     * Calling getPhaseDataResults here fills the phase cache if it is still empty, so printing the
     * package fixes which phases later calls see.
     */
    @Override
    public String toString() {
        return "DataPackage{" +
                "version=" + getVersion() +
                ", attPersonId=" + getAttPersonId() +
                ", chainDate=" + getChainDate() +
                ", phaseDataResults=" + getPhaseDataResults() +
                ", tieSchemeNumber=" + getQuotaSchemeIdentity().getNumber() +
                '}';
    }
}
