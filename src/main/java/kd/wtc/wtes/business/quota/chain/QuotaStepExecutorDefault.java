/*
 * Runs one configured step of a quota chain. init() pulls the alarm, data-node wrapper, id service
 * and unit factory from the owning phase's chain executor, then builds the step's evaluator, its
 * optional filter and its identity. doExecute() makes a context and calls beforeExecute, the core
 * run and afterExecute in that order. The core run filters nodes if a filter exists, evaluates
 * them and keeps any messages. It then gives each produced node a generated id and this step's
 * identity, wraps it and adds it to the results, marking its parents as no longer leaves.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.IQuotaTraceable;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Strings;

/**
 * setPhaseExecutor and setStepConfig must both be called before init(), which asserts they are
 * non-null and derives every other field from them.
 */
public class QuotaStepExecutorDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutor<T> implements QuotaStepExecutor<T> {

    protected static final Log LOG = LogFactory.getLog(QuotaStepExecutorDefault.class);

    private TieStepConfig stepConfig;
    private QuotaPhaseExecutor<T> phaseExecutor;

    /**
     * Produces traceable nodes whose parentDataNodes() link back to earlier nodes; those links
     * drive the leaf flags set in addWrappedResultDataNodes.
     */
    private QuotaEvaluator<T, ? extends IQuotaTraceable<T>> evaluator;
    /**
     * Stays null when the step config's filter name is blank, in which case the evaluator runs on
     * the whole context instead of on a filtered node list.
     */
    @Nullable
    private QuotaFilter<T> filter;

    private QuotaAlarm alarm;
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    private QuotaIdService idService;
    private TieStepIdentity stepIdentity;
    protected CalReportParaHolder reportPara;

    @Override
    protected void init() throws QuotaExecutionException {
        super.init();

        Assert.nonNull(phaseExecutor, "phaseExecutor");
        Assert.nonNull(stepConfig, "stepConfig");

        this.alarm = phaseExecutor.getChainExecutor().getAlarm();
        this.dataNodeWrapper = phaseExecutor.getChainExecutor().getDataNodeWrapper();
        this.idService = phaseExecutor.getChainExecutor().getIdService();

        QuotaStepExecutorUnitFactory<T> unitFactory = phaseExecutor.getChainExecutor().getStepExecutorUnitFactory();
        this.evaluator = unitFactory.createEvaluator(stepConfig.getEvaluatorName(), stepConfig.getTieUnitType());

        if (Strings.isNotBlank(stepConfig.getFilterName())) {
            this.filter = unitFactory.createFilter(stepConfig.getFilterName(), stepConfig.getTieUnitType());
        }

        // Combines the config's id, number and step entry id with the owning phase's identity;
        // every node this step produces carries it, and its phase number decides setLeafInPhase
        // for parents.
        this.stepIdentity = new TieStepIdentity(stepConfig.getId(), stepConfig.getNumber(),
                phaseExecutor.getPhaseIdentity(), stepConfig.getStepEntryId());
    }

    @Override
    protected void doExecute() throws QuotaExecutionException {
        // Any failure is logged and rethrown unchanged, so the caller still sees the exception and
        // the step does not pass as successful.
        try {
            QuotaContext<T> context = makeContext();

            beforeExecute(context);
            doExecute(context);
            afterExecute(context);
        } catch (Exception e) {
            LOG.warn("QuotaStepExecutorDefault_doExecute", e);
            throw e;
        }
    }

    /**
     * A filter message is recorded even when the filter passes no nodes, but in that case the
     * evaluator is never called and the step adds no result nodes.
     */
    private void doExecute(QuotaContext<T> context) throws QuotaExecutionException {
        QuotaDataResult<? extends IQuotaTraceable<T>> evaluatorResult;
        if (filter == null) {
            evaluatorResult = evaluator.evaluate(context);
        } else {
            QuotaDataResult<T> filterResult = filter.filter(context);
            if (filterResult.hasMessage()) {
                tieMessages.add(filterResult.getMessage());
            }
            // For example, if the filter returns two nodes, only those two reach evaluate(context,
            // nodes); if it returns none, the method stops here.
            if (CollectionUtils.isEmpty(filterResult.getDataNodes())) {
                return;
            }

            evaluatorResult = evaluator.evaluate(context, filterResult.getDataNodes());
        }

        if (evaluatorResult.hasMessage()) {
            tieMessages.add(evaluatorResult.getMessage());
        }

        if (CollectionUtils.isNotEmpty(evaluatorResult.getDataNodes())) {
            addWrappedResultDataNodes(evaluatorResult.getDataNodes());
        }
    }

    /**
     * Ids are fetched in one batch sized to the node list and handed out in iteration order, so
     * with three nodes genLongIds(3) is called once and the nodes get ids[0], ids[1] and ids[2].
     */
    private void addWrappedResultDataNodes(List<? extends IQuotaTraceable<T>> dataNodes) {
        List<QuotaDataNodeCore<T>> dataNodeCores = new ArrayList<>(dataNodes.size());
        long[] ids = idService.genLongIds(dataNodes.size());
        int index = 0;
        for (IQuotaTraceable<T> dataNode : dataNodes) {
            QuotaDataNodeCore<T> dataNodeCore = new QuotaDataNodeCore<>();
            dataNodeCore.setId(ids[index++]);
            dataNodeCore.setData(dataNode);
            dataNodeCore.setStepIdentity(getStepIdentity());

            dataNodeCores.add(dataNodeCore);

            // Parents are unwrapped back to their cores so their flags can change. Every parent
            // loses its leaf flag, but leafInPhase is cleared only when the parent's phase number
            // equals this step's. A parent made in phase P1 and used by a step in P2 stays a leaf
            // within P1.
            if (!dataNode.parentDataNodes().isEmpty()) {
                List<QuotaDataNodeCore<T>> parentDataNodeCodes = dataNodeWrapper.unwrap(dataNode.parentDataNodes());
                for (QuotaDataNodeCore<T> parentDataNodeCore : parentDataNodeCodes) {
                    parentDataNodeCore.setLeaf(false);
                    if (parentDataNodeCore.getStepIdentity().getPhaseIdentity().getNumber().equals(this.getStepIdentity().getPhaseIdentity().getNumber())) {
                        // 父数据节点都在同一个执行阶段中时才需要设置
                        parentDataNodeCore.setLeafInPhase(false);
                    }
                }
            }
        }

        // All cores are wrapped and added in one batch after the loop, so the results list grows
        // only once per run.
        List<T> wrappedDataNodeCores = dataNodeWrapper.wrap(dataNodeCores);
        addResultDataNodes(wrappedDataNodeCores);
    }

    /**
     * No-op hooks for subclasses; both receive the same context object that the core run uses.
     */
    protected void beforeExecute(QuotaContext<T> context) throws QuotaExecutionException {
    }

    protected void afterExecute(QuotaContext<T> context) throws QuotaExecutionException {
    }

    /**
     * Subclasses may override this to supply their own context; the default builds it around this
     * executor.
     */
    protected QuotaContext<T> makeContext() {
        return new QuotaContextDefault<>(this);
    }

    /**
     * The tag and the alarm delegate depend on fields set in init(), so they are usable only after
     * init() has run.
     */
    @Override
    public String getExecutorTag() {
        return stepIdentity.getNumber();
    }

    @Override
    public String getExecutorName() {
        return stepConfig.getName();
    }

    @Override
    public void setPhaseExecutor(QuotaPhaseExecutor<T> phaseExecutor) {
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
    public QuotaPhaseExecutor<T> getPhaseExecutor() {
        return phaseExecutor;
    }

    /**
     * Builds a new result object on each call from the current result nodes and status plus the
     * config's id, number and name; the status value is fixed at call time.
     */
    @Override
    public QuotaStepDataResult<T> getStepDataResult() {
        return new StepDataResultImpl<>(getResultDataNodes(),
                getResultStatus(),
                stepConfig.getId(),
                stepConfig.getNumber(),
                stepConfig.getName());
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
       alarm.alarm(msgLevel, msg);
    }

    /**
     * Immutable holder whose fields are all set once in the constructor.
     */
    private static class StepDataResultImpl<T extends IQuotaDataNode<T>> implements QuotaStepDataResult<T> {

        private final List<T> dataNodes;
        private final TieStatus resultStatus;
        private final long stepId;
        private final String number;
        private final String name;

        public StepDataResultImpl(List<T> dataNodes, TieStatus resultStatus, long stepId, String number, String name) {
            this.dataNodes = dataNodes;
            this.resultStatus = resultStatus;
            this.stepId = stepId;
            this.number = number;
            this.name = name;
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
