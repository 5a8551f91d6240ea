/*
 * Runs one configured phase of a quota chain. It supplies the inherited base with a step count and
 * one step executor per index, both taken from the phase's step configs valid on the chain date.
 * phaseConfig and chainExecutor must be set through their setters before init(), which builds the
 * phase identity that getExecutorTag() reads. After execution, getPhaseDataResult() bundles the
 * executed steps' results with the phase status. Alarms raised here are forwarded to the chain
 * executor.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.std.QuotaStepExecutorStd;
import kd.wtc.wtes.common.util.Assert;

public class QuotaPhaseExecutorDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutorsExecutor<T> implements QuotaPhaseExecutor<T> {

    private TiePhaseConfig phaseConfig;

    private QuotaChainExecutor<T> chainExecutor;

    private TiePhaseIdentity phaseIdentity;

    @Override
    protected void init() throws QuotaExecutionException {
        // The base init runs first. The asserts then enforce that both setters were called. The
        // identity combines the config's number, index, save flag, result and id with the chain's
        // scheme identity.
        super.init();
        Assert.nonNull(phaseConfig, "phaseConfig");
        Assert.nonNull(chainExecutor, "chainExecutor");

        this.phaseIdentity = new TiePhaseIdentity(phaseConfig.getNumber(), chainExecutor.getSchemeIdentity(), phaseConfig.getIndex(), phaseConfig.getSaveFlag(), phaseConfig.getResult(), phaseConfig.getId());
    }

    @Override
    protected int getExecutorSize() {
        // Must use the same date filter as makeExecutor. With three configs valid on the chain
        // date, the size is 3 and makeExecutor is asked for indices 0 to 2.
        return phaseConfig.getStepConfigsByDate(chainExecutor.getChainDate()).size();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected QuotaExecutor<T> makeExecutor(int executorIndex) {
        List<TieStepConfig> stepConfigs = phaseConfig.getStepConfigsByDate(chainExecutor.getChainDate());
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);
        // A step executor obtained from the application context is wired with this phase as its
        // parent. QuotaContextDefault later walks up through this phase to reach the chain
        // executor, so setPhaseExecutor must happen before any context is built.
        QuotaStepExecutor<T> executor = (QuotaStepExecutor<T>) WTCAppContextHelper.getBean(QuotaStepExecutorStd.class);
        executor.setPhaseExecutor(this);
        executor.setStepConfig(stepConfig);
        return executor;
    }

    @Override
    public String getExecutorTag() {
        // The tag is the phase number held in phaseIdentity, so it is only available once init()
        // or setPhaseIdentity has set the identity.
        return phaseIdentity.getNumber();
    }

    @Override
    public String getExecutorName() {
        return phaseConfig.getName();
    }

    @Override
    protected TieStatusDecision makeDecision() {
        // The decision bean is configured from the phase config's executor decision settings,
        // which tie the phase's status handling to its configuration.
        TieStatusDecision tieStatusDecision = (TieStatusDecision) WTCAppContextHelper.getBean(TieStatusDecision.class);
        tieStatusDecision.mackDecisionMap(phaseConfig.getExecutorDecision());
        return tieStatusDecision;
    }

    @Override
    public void setChainExecutor(QuotaChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    @Override
    public QuotaChainExecutor<T> getChainExecutor() {
        return chainExecutor;
    }

    @Override
    public void setPhaseConfig(TiePhaseConfig phaseConfig) {
        this.phaseConfig = phaseConfig;
    }

    @Override
    public TiePhaseIdentity getPhaseIdentity() {
        return this.phaseIdentity;
    }

    @Override
    public void setPhaseIdentity(TiePhaseIdentity phaseIdentity) {
        // Replaces the identity built in init(); whichever of the two runs last wins.
        this.phaseIdentity = phaseIdentity;
    }

    @Override
    public QuotaPhaseDataResult<T> getPhaseDataResult() {
        // Only executed step executors contribute, in the order getExecutedExecutors lists them.
        // The status is read at call time, so a call before the phase finishes captures whatever
        // status is current then.
        List<QuotaStepDataResult<T>> stepDataResults = getExecutedExecutors().stream()
            .map(QuotaStepExecutor::getStepDataResult)
            .collect(Collectors.toList());

        return new PhaseDataResult<>(stepDataResults, getResultStatus(), phaseConfig.getNumber(), phaseConfig.getName());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<QuotaStepExecutor<T>> getExecutedExecutors() {
        // The double cast through List<?> narrows the element type. It relies on every executor
        // created in makeExecutor being a QuotaStepExecutor.
        return (List<QuotaStepExecutor<T>>) (List<?>) super.getExecutedExecutors();
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // Forwards the level and message unchanged to the chain executor's alarm, so chainExecutor
        // must be set.
        chainExecutor.getAlarm().alarm(msgLevel, msg);
    }

    /**
     * Holds the step result list by reference without copying it, together with the status, number
     * and name captured when getPhaseDataResult ran.
     */
    private static class PhaseDataResult<T extends IQuotaDataNode<T>> implements QuotaPhaseDataResult<T> {

        private final List<QuotaStepDataResult<T>> stepDataResults;
        private final TieStatus resultStatus;
        private final String number;
        private final String name;

        public PhaseDataResult(List<QuotaStepDataResult<T>> stepDataResults,
                               TieStatus resultStatus, String number, String name) {
            this.stepDataResults = stepDataResults;
            this.resultStatus = resultStatus;
            this.number = number;
            this.name = name;
        }

        @Override
        public List<QuotaStepDataResult<T>> getStepDataResults() {
            return stepDataResults;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public TieStatus getResultStatus() {
            return resultStatus;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
