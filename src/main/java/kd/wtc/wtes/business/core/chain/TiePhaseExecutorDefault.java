/*
 * Runs one phase of a chain as a sequence of step executors. init builds the phase identity from
 * the phase config and the owning chain executor. The inherited executor loop then asks
 * getExecutorSize for a count and makeExecutor for each index, and both read the same list of step
 * configs filtered by the chain date. After the run, getPhaseDataResult gathers each executed
 * step's result together with the phase status, and makeDecision supplies the status-to-pointer
 * rules from the phase config. setPhaseConfig and setChainExecutor must both be called before
 * init.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.std.chain.TieStepExecutorStd;
import kd.wtc.wtes.common.util.Assert;

public class TiePhaseExecutorDefault<T extends ITieDataNode<T>> extends AbstractTieExecutorsExecutor<T> implements TiePhaseExecutor<T> {

    private TiePhaseConfig phaseConfig;
    private TieChainExecutor<T> chainExecutor;
    private TiePhaseIdentity phaseIdentity;


    @Override
    protected void init() throws TieExecutionException {
        super.init();
        Assert.nonNull(phaseConfig, "phaseConfig");
        Assert.nonNull(chainExecutor, "chainExecutor");
        phaseIdentity = new TiePhaseIdentity(phaseConfig.getNumber(), chainExecutor.getSchemeIdentity(), phaseConfig.getIndex(),phaseConfig.getSaveFlag(), phaseConfig.getResult(),phaseConfig.getId());
    }



    @Override
    protected int getExecutorSize() {
        // Counts only the steps returned for the chain date, so a phase with three configured
        // steps where one is not returned for that date yields two.
        return phaseConfig.getStepConfigsByDate(chainExecutor.getChainDate()).size();
    }


    @Override
    protected TieExecutor<T> makeExecutor(int executorIndex) {
        List<TieStepConfig> stepConfigs = phaseConfig.getStepConfigsByDate(chainExecutor.getChainDate());
        TieStepConfig stepConfig = stepConfigs.get(executorIndex);

        //创建步骤类型执行器
        TieStepExecutor executor = WTCAppContextHelper.getBean(TieStepExecutorStd.class);
        executor.setPhaseExecutor(this);
        executor.setStepConfig(stepConfig);
        CalReportParaHolder reportPara = getReportPara();
        executor.setReportPara(reportPara);
        return (TieExecutor<T>) executor;
    }

    @Override
    public String getExecutorTag() {
        return phaseIdentity.getNumber();
    }

    @Override
    public String getExecutorName() {
        return phaseConfig.getName();
    }


    /**
     * 执行器执行后的决策
     *
     * @return
     */
    @Override
    protected TieStatusDecision makeDecision() {
         // A new decision object is fetched and loaded with this phase's configured decisions on
         // each call; statuses with no configured entry fall back to its defaults.
         TieStatusDecision tieStatusDecision =WTCAppContextHelper.getBean(TieStatusDecision.class);
        tieStatusDecision.mackDecisionMap(phaseConfig.getExecutorDecision());
        return tieStatusDecision;
    }

    @Override
    public void setChainExecutor(TieChainExecutor<T> chainExecutor) {
        this.chainExecutor = chainExecutor;
    }

    @Override
    public TieChainExecutor<T> getChainExecutor() {
        return chainExecutor;
    }

    @Override
    public void setPhaseConfig(TiePhaseConfig phaseConfig) {
        this.phaseConfig = phaseConfig;
    }

    @Override
    public TiePhaseIdentity getPhaseIdentity() {
        return phaseIdentity;
    }

    @Override
    public void setPhaseIdentity(TiePhaseIdentity phaseIdentity) {
        this.phaseIdentity = phaseIdentity;
    }

    @Override
    public PhaseDataResult<T> getPhaseDataResult() {
        // Entries follow the order of the executed executors, so steps that never ran contribute
        // nothing.
        List<StepDataResult<T>> stepDataResults = getExecutedExecutors().stream()
                .map(TieStepExecutor::getStepDataResult)
                .collect(Collectors.toList());


        return new TiePhaseDataResult<>(stepDataResults, getResultStatus(),phaseConfig.getNumber(), phaseConfig.getName(),phaseConfig.getId());
    }


    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<TieStepExecutor<T>> getExecutedExecutors() {
        // The raw cast is needed because the base class returns generic executors, while the
        // executors created here by makeExecutor are step executors.
        return (List) super.getExecutedExecutors();
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Alarms are forwarded to the chain's alarm, the same one the step executors take in their
        // init.
        chainExecutor.getAlarm().alarm(msgLevel, msg);
    }


    /**
     * Snapshot of a finished phase; it keeps the passed step list as given.
     */
    private static class TiePhaseDataResult<T extends ITieDataNode<T>> implements PhaseDataResult<T> {
        private final List<StepDataResult<T>> stepDataResults;
        private final TieStatus resultStatus;
        private final String number;

        private final String name;

        private final Long id;


        public TiePhaseDataResult(List<StepDataResult<T>> stepDataResults, TieStatus resultStatus,String number, String name,Long id) {
            this.stepDataResults = stepDataResults;
            this.resultStatus = resultStatus;
            this.number = number;
            this.name = name;
            this.id = id;
        }

        @Override
        public List<StepDataResult<T>> getStepDataResults() {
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

        @Override
        public Long getId() {
            return id;
        }
    }
}
