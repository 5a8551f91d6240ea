/*
 * Runs one attendance person's chain for one date as a sequence of phases, one phase per phase
 * config in the TieScheme. The setters must be called before init(), because init() rejects any
 * missing dependency and then builds the scheme identity from the scheme and the request. The
 * superclass sizes the chain from getExecutorSize() and asks makeExecutor() for each phase, and
 * each phase gets a back-reference to this chain. Those phases, and the contexts built from them,
 * read the shared variables, init params, request, id service and exporter through this object's
 * getters.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.std.chain.TiePhaseExecutorStd;
import kd.wtc.wtes.common.util.Assert;

/**
 * 默认张弛业务链执行器
 * @param <T> 数据节点类型
 */
public class TieChainExecutorDefault<T extends ITieDataNode<T>>
        extends AbstractTieExecutorsExecutor<T>
        implements TieChainExecutor<T> {
    /**
     * Formatted as yyyyMMdd into the executor tag, so it must be set before getExecutorTag() is
     * called.
     */
    private LocalDate chainDate;// 执行时间
    private TieScheme tieScheme;// 执行方案
    private TieRequest tieRequest;// 张弛请求
    private Map<String, Object> engineVariable;// 张弛引擎变量
    private Map<String, Object> lineVariable;// 算法线变量
    private ITieLineExporter lineExporter; // 算法线导出接口
    private TieDataNodeWrapper<T> dataNodeWrapper;// 数据节点封装器
    private TieIdService idService;// id服务
    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;// 步骤执行器单元工厂
    /**
     * The same map instance is handed to every step context, so an entry written here is seen by
     * all phases and steps.
     */
    private Map<String, Object> initParams;// 执行链初始化参数
    /**
     * Derived in init(), not set from outside; it stays null until init() has run.
     */
    private TieSchemeIdentity schemeIdentity;// 方案标识
    private AttSubject.AttSubjectEntry attSubjectEntry; // 考勤制度实体
    @Override
    protected void init() throws TieExecutionException {
        // The parent's init runs first; the null checks follow, and the scheme identity is built
        // only once the scheme and request are known to be non-null.
        super.init();
        Assert.nonNull(this.tieScheme, "tieScheme");
        Assert.nonNull(this.lineVariable, "lineVariable");
        Assert.nonNull(this.chainDate, "chainDate");
        Assert.nonNull(this.tieRequest, "tieRequest");
        Assert.nonNull(this.engineVariable, "engineVariable");
        Assert.nonNull(this.lineExporter, "lineExporter");
        Assert.nonNull(this.dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(this.idService, "idService");
        Assert.nonNull(this.stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(this.initParams, "initParams");
        Assert.nonNull(this.attSubjectEntry, "attSubjectEntry");
        // Combines scheme id, bid and number with the request's nationality id and number; every
        // phase identity built in makeExecutor embeds this object.
        this.schemeIdentity = new TieSchemeIdentity(
                tieScheme.getId(),
                tieScheme.getBid(),
                tieScheme.getNumber(),
                tieRequest.getNationalityId(),
                tieRequest.getNationalityNumber());
    }

    @Override
    public DataPackage<T> makeDataPackage() {
        // Each call returns a fresh wrapper over this chain rather than a stored package.
        return new WrappedDataPackage<>(this);
    }

    @Override
    protected int getExecutorSize() {
        // Fixes the phase count, so makeExecutor receives indexes from 0 up to this size minus
        // one; an empty phase list gives no phases.
        return tieScheme.getPhaseProperties().size();
    }

    @Override
    protected TieExecutor<T> makeExecutor(int executorIndex) {
        // The index selects the phase config by list position; the config's own getIndex() is
        // copied into the identity separately.
        TiePhaseConfig phaseConfig = tieScheme.getPhaseProperties().get(executorIndex);
        TiePhaseExecutor<T> phase = WTCAppContextHelper.getBean(TiePhaseExecutorStd.class);
        // The back-reference is how TieContextDefault later walks from a step through its phase to
        // this chain.
        phase.setChainExecutor(this);
        phase.setPhaseConfig(phaseConfig);
        CalReportParaHolder reportPara = this.getReportPara();
        phase.setReportPara(reportPara);
        // Reads getSchemeIdentity(), so a phase made before init() would carry a null scheme
        // identity.
        phase.setPhaseIdentity(new TiePhaseIdentity(phaseConfig.getNumber(),
                this.getSchemeIdentity(),
                phaseConfig.getIndex(),
                phaseConfig.getSaveFlag(),
                phaseConfig.getResult(),
                phaseConfig.getId()));
        return phase;
    }

    @Override
    protected TieStatusDecision makeDecision() {
        TieStatusDecision tieStatusDecision = WTCAppContextHelper.getBean(TieStatusDecision.class);
        // The decision bean is loaded with the scheme's per-phase decisions before it is returned.
        tieStatusDecision.mackDecisionMap(this.tieScheme.getPhaseDecisions());
        return tieStatusDecision;
    }

    @Override
    public String getExecutorTag() {
        // The tag is the attendance person id, the inherited delimiter, and the chain date as
        // eight digits in year, month, day order with zero padding.
        return attSubjectEntry.getAttPersonId()
                + EXECUTOR_TAG_DELIMITER
                + chainDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    @Override
    public String getExecutorName() {
        return null;
    }

    @Override
    public TieAlarm getAlarm() {
        // The line exporter serves as the alarm sink; alarm() below forwards to it too.
        return this.lineExporter;
    }

    @Override
    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public Map<String, Object> getLineVariable() {
        return lineVariable;
    }

    @Override
    public TieRequest getTieRequest() {
        return tieRequest;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public TieScheme getTieScheme() {
        return tieScheme;
    }

    @Override
    public void setTieScheme(TieScheme tieScheme) {
        this.tieScheme = tieScheme;
    }

    @Override
    public void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public TieDataNodeWrapper<T> getDataNodeWrapper() {
        return this.dataNodeWrapper;
    }

    @Override
    public void setLineVariable(Map<String, Object> lineVariable) {
        this.lineVariable = lineVariable;
    }

    @Override
    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return this.initParams;
    }

    @Override
    public void setLineExporter(ITieLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public List<TiePhaseExecutor<T>> getExecutedExecutors() {
        //noinspection unchecked
        return (List<TiePhaseExecutor<T>>) (List<?>) super.getExecutedExecutors();
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        this.lineExporter.alarm(msgLevel, msg);
    }

    @Override
    public void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public TieStepExecutorUnitFactory<T> getStepExecutorUnitFactory() {
        return stepExecutorUnitFactory;
    }

    @Override
    public void setIdService(TieIdService idService) {
        this.idService = idService;
    }

    @Override
    public TieIdService getIdService() {
        return idService;
    }

    @Override
    public TieSchemeIdentity getSchemeIdentity() {
        return schemeIdentity;
    }

    @Override
    public List<PhaseDataResult<T>> getPhaseDataResults() {
        // Gives one result per executed phase, in the order of the executed-executor list; phases
        // not yet run contribute nothing.
        return this.getExecutedExecutors().stream().map(TiePhaseExecutor::getPhaseDataResult).collect(Collectors.toList());
    }
}
