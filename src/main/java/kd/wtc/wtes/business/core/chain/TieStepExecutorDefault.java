/*
 * Executes one configured step. init resolves the alarm, data-node wrapper, id service, evaluator
 * and optional filter from the chain executor, reached through the phase executor, and builds the
 * step identity. Execution creates a context, runs the beforeExecute hook, filters and then
 * evaluates, and finally runs the afterExecute hook. Each evaluated node is stored with a fresh id
 * and this step's identity, clears the leaf marks on its parents, and is wrapped and added to the
 * results that getStepDataResult reports. setPhaseExecutor and setStepConfig must both be called
 * before init.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Strings;

public class TieStepExecutorDefault<T extends ITieDataNode<T>> extends
        AbstractTieExecutor<T> implements TieStepExecutor<T> {
    private TieStepConfig stepConfig;
    private TiePhaseExecutor<T> phaseExecutor;
    private TieEvaluator<T, ? extends ITieTraceable<T>> evaluator;
    /**
     * Stays null when the config names no filter, and then evaluation runs over the context alone.
     */
    @Nullable
    private TieFilter<T> filter;
    private TieAlarm alarm;
    private TieDataNodeWrapper<T> dataNodeWrapper;
    private TieIdService idService;
    private TieStepIdentity stepIdentity;

    protected CalReportParaHolder reportPara;
    protected final Log log = TieLogFactory.getLog(this.getClass());

    @Override
    protected void init() throws TieExecutionException {
        super.init();
        Assert.nonNull(phaseExecutor, "phaseExecutor");
        Assert.nonNull(stepConfig, "stepConfig");

        // All shared services come from the chain executor, so the steps of one chain use the same
        // alarm, id service and wrapper.
        alarm = phaseExecutor.getChainExecutor().getAlarm();
        dataNodeWrapper = phaseExecutor.getChainExecutor().getDataNodeWrapper();
        idService = phaseExecutor.getChainExecutor().getIdService();

        TieStepExecutorUnitFactory<T> unitFactory = phaseExecutor.getChainExecutor().getStepExecutorUnitFactory();

        evaluator = unitFactory.createEvaluator(stepConfig);
        // A blank filter name means no filter; the step's unit type is passed along as the filter
        // type.
        if (Strings.isNotBlank(stepConfig.getFilterName())) {
            filter = unitFactory.createFilter(stepConfig.getFilterName(), stepConfig.getTieUnitType());
        }
        // Reads the phase identity that the phase sets in its own init, so the phase must already
        // be initialized.
        stepIdentity = new TieStepIdentity(stepConfig.getId(), stepConfig.getBid(), stepConfig.getNumber()
                , phaseExecutor.getPhaseIdentity(),stepConfig.getStepEntryId(), stepConfig.getTieUnitType());
        stepIdentity.setName(stepConfig.getName());
    }


    @Override
    protected void doExecute() throws TieExecutionException {
        TieContext<T> context = makeContext();
        // Subclasses may override the two hooks around evaluation; afterExecute still runs when
        // the filter lets no nodes through.
        beforeExecute(context);
        doExecute(context);
        afterExecute(context);
    }

    /**
     * 执行
     *
     * @param context 上下文
     * @throws TieExecutionException 异常
     */
    private void doExecute(TieContext<T> context) throws TieExecutionException {
        TieDataResult<? extends ITieTraceable<T>> evaluatorResult;

        if (filter == null) {
            //执行计算器
            evaluatorResult = evaluator.evaluate(context);
        } else {
            //执行筛选器
            TieDataResult<T> filterResult = filter.filter(context);
            // Filter messages are kept even when no nodes pass.
            if (filterResult.hasMessage()) {
                tieMessages.add(filterResult.getMessage());
            }
            // No node passed the filter, so the evaluator is skipped and the step adds no result
            // nodes.
            if (CollectionUtils.isEmpty(filterResult.getDataNodes())) {
                return;
            }

            //执行计算器
            evaluatorResult = evaluator.evaluate(context, filterResult.getDataNodes());
        }

        if (evaluatorResult.hasMessage()) {
            tieMessages.add(evaluatorResult.getMessage());
        }
        // Nodes are wrapped only when there are any, so an empty evaluation adds nothing.
        if (CollectionUtils.isNotEmpty(evaluatorResult.getDataNodes())) {
            addWrappedResultDataNodes(evaluatorResult.getDataNodes());
        }
    }


    private void addWrappedResultDataNodes(List<? extends ITieTraceable<T>> dataNodes) {
        List<TieDataNodeCore<T>> dataNodeCores = new ArrayList<>(dataNodes.size());
        // Fetches one batch of ids sized to the node count; the running index hands them out in
        // list order, so three nodes take ids[0], ids[1] and ids[2].
        long[] ids = idService.genLongIds(dataNodes.size());
        int index = 0;

        for (ITieTraceable<T> dataNode : dataNodes) {
            TieDataNodeCore<T> dataNodeCore = new TieDataNodeCore<>();
            dataNodeCore.setId(ids[index++]);
            dataNodeCore.setData(dataNode);
            dataNodeCore.setStepIdentity(getStepIdentity());
            dataNodeCores.add(dataNodeCore);

            //取消父节点上的"是否是叶子"标记
            if (!dataNode.parentDataNodes().isEmpty()) {
                List<TieDataNodeCore<T>> parentDataNodeCodes = dataNodeWrapper.unwrap(dataNode.parentDataNodes());
                for (TieDataNodeCore<T> parentDataNodeCore : parentDataNodeCodes) {
                    parentDataNodeCore.setLeaf(false);
                    //同阶段下取消父节点上的"阶段内是否是叶子"标记
                    if(parentDataNodeCore.getStepIdentity().getPhaseIdentity().getNumber().equals(this.getStepIdentity().getPhaseIdentity().getNumber())){
                        parentDataNodeCore.setLeafInPhase(false);
                    }
                }
            }
        }


        // Cores are wrapped back into the chain's node type before being recorded as this step's
        // results.
        List<T> wrappedDataNodeCores = dataNodeWrapper.wrap(dataNodeCores);
        addResultDataNodes(wrappedDataNodeCores);
    }


    /**
     * 步骤类执行器执行前执行逻辑
     *
     * @param context
     */
    protected void beforeExecute(TieContext<T> context) throws TieExecutionException {

    }


    /**
     * 步骤类执行器执行后的逻辑
     *
     * @param context
     */
    protected void afterExecute(TieContext<T> context) throws TieExecutionException {

    }

    /**
     * Override point for a different context; the default context wraps this executor.
     */
    protected TieContext<T> makeContext() {
        return new TieContextDefault<>(this);
    }

    @Override
    public String getExecutorTag() {
        return stepIdentity.getNumber();
    }


    @Override
    public String getExecutorName() {
        return stepConfig.getName();
    }

    @Override
    public void setPhaseExecutor(TiePhaseExecutor<T> phaseExecutor) {
        this.phaseExecutor = phaseExecutor;
    }

    @Override
    public void setStepConfig(TieStepConfig stepConfig) {
        this.stepConfig = stepConfig;
    }

    @Override
    public TieStepIdentity getStepIdentity() {
        return stepIdentity;
    }

    @Override
    public TiePhaseExecutor<T> getPhaseExecutor() {
        return phaseExecutor;
    }

    @Override
    public StepDataResult<T> getStepDataResult() {
        // Reports the accumulated result nodes and status together with the step config's id,
        // number, name and entry id.
        return new StepDataResultImpl<>(getResultDataNodes(), getResultStatus(),
                stepConfig.getId(), stepConfig.getNumber(), stepConfig.getName(),stepConfig.getStepEntryId());
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        alarm.alarm(msgLevel, msg);
    }



    /**
     * Snapshot of one step's output; in the constructor, number and name come before the entry id.
     */
    private static class StepDataResultImpl<T extends ITieDataNode<T>> implements StepDataResult<T> {
        private final List<T> dataNodes;
        private final TieStatus resultStatus;
        private final long stepId;
        private final long stepEntryId;

        private final String number;

        private final String name;



        public StepDataResultImpl(List<T> dataNodes, TieStatus resultStatus, long stepId, String number, String name,Long stepEntryId) {
            this.dataNodes = dataNodes;
            this.resultStatus = resultStatus;
            this.stepId = stepId;
            this.number = number;
            this.name = name;
            this.stepEntryId = stepEntryId;
        }

        @Override
        public List<T> getDataNodes() {
            return dataNodes;
        }

        @Override
        public long getId() {
            return stepId;
        }

        @Override
        public long getStepEntryId() {
            return stepEntryId;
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
