/*
 * Default chain executor. Each phase configured in the TieScheme becomes a QuotaPhaseExecutorStd
 * bean, and the inherited loop runs these beans in list order, using the scheme's phase decisions
 * to handle each phase's status. Context fields are injected through setters; init checks the
 * required ones and builds the scheme identity that every phase identity refers to. Alarms are
 * forwarded to the line exporter, and the executor tag combines the person id with the chain date.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.std.QuotaPhaseExecutorStd;
import kd.wtc.wtes.common.util.Assert;

/**
 * description: 默认核算链执行器
 *
 */
public class QuotaChainExecutorDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutorsExecutor<T> implements QuotaChainExecutor<T> {
    private LocalDate chainDate;
    private TieScheme tieScheme;
    private QuotaRequest tieRequest;
    private Map<String, Object> engineVariable;
    private Map<String, Object> lineVariable;
    private IQuotaLineExporter lineExporter;
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    private QuotaIdService idService;
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    private Map<String, Object> initParams;
    private TieSchemeIdentity schemeIdentity;
    private AttPersonRange attSubjectEntry;

    /**
     * Neither this nor circleRestVo is checked in init, so both may stay null.
     */
    private Long quotaTypeId;

    private CircleRestVo circleRestVo;

    public QuotaChainExecutorDefault() {
    }

    /**
     * Runs after all setters, and before any phase is built, it checks with Assert.nonNull every
     * field except quotaTypeId and circleRestVo. The scheme identity takes the scheme's id and
     * number, with 0L and null for its other two parts.
     */
    protected void init() throws QuotaExecutionException {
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
        this.schemeIdentity = new TieSchemeIdentity(this.tieScheme.getId(), this.tieScheme.getNumber(), 0L, null);
    }

    public QuotaDataPackage<T> makeDataPackage() {
        return new QuotaWrappedDataPackage(this);
    }

    /**
     * One child per configured phase. An empty phase list runs nothing, and with no nodes
     * confirmResult sets EXCLUSION.
     */
    protected int getExecutorSize() {
        return this.tieScheme.getPhaseProperties().size();
    }

    protected QuotaExecutor<T> makeExecutor(int executorIndex) {
        TiePhaseConfig phaseConfig = (TiePhaseConfig)this.tieScheme.getPhaseProperties().get(executorIndex);
        // A phase bean is obtained for each index and then configured with this chain, the phase
        // config, the report parameters and an identity tied to the scheme identity.
        QuotaPhaseExecutor phase = (QuotaPhaseExecutor)WTCAppContextHelper.getBean(QuotaPhaseExecutorStd.class);
        phase.setChainExecutor(this);
        phase.setPhaseConfig(phaseConfig);
        CalReportParaHolder reportPara = this.getReportPara();
        phase.setReportPara(reportPara);
        // Uses schemeIdentity from init, so this method only works once init has run, which
        // execute guarantees.
        phase.setPhaseIdentity(new TiePhaseIdentity(phaseConfig.getNumber(), this.getSchemeIdentity(), phaseConfig.getIndex(), phaseConfig.getSaveFlag(), phaseConfig.getResult(), phaseConfig.getId()));
        return phase;
    }

    protected TieStatusDecision makeDecision() {
        TieStatusDecision tieStatusDecision = (TieStatusDecision)WTCAppContextHelper.getBean(TieStatusDecision.class);
        // Loads the scheme's phase decisions so that the loop can map each phase's tag and status
        // to a pointer.
        tieStatusDecision.mackDecisionMap(this.tieScheme.getPhaseDecisions());
        return tieStatusDecision;
    }

    public String getExecutorTag() {
        // The tag is the person id, the delimiter and the date as yyyyMMdd; with the default ":",
        // person id 1001 gives "1001:" followed by the eight-digit date.
        return this.attSubjectEntry.getPersonId() + EXECUTOR_TAG_DELIMITER + this.chainDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    public String getExecutorName() {
        // Returns null; wherever the name is appended to text, as in the composite loop's span
        // names, it shows as null.
        return null;
    }

    /**
     * The line exporter also serves as this chain's alarm target.
     */
    public QuotaAlarm getAlarm() {
        return this.lineExporter;
    }

    public Map<String, Object> getEngineVariable() {
        return this.engineVariable;
    }

    public Map<String, Object> getLineVariable() {
        return this.lineVariable;
    }

    public QuotaRequest getQuotaRequest() {
        return this.tieRequest;
    }

    public LocalDate getChainDate() {
        return this.chainDate;
    }

    public TieScheme getQuotaScheme() {
        return this.tieScheme;
    }

    public void setQuotaScheme(TieScheme tieScheme) {
        this.tieScheme = tieScheme;
    }

    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    public QuotaDataNodeWrapper<T> getDataNodeWrapper() {
        return this.dataNodeWrapper;
    }

    public void setLineVariable(Map<String, Object> lineVariable) {
        this.lineVariable = lineVariable;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public void setQuotaRequest(QuotaRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    public AttPersonRange getAttSubjectEntry() {
        return this.attSubjectEntry;
    }

    public void setAttSubjectEntry(AttPersonRange attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public Map<String, Object> getInitParams() {
        return this.initParams;
    }

    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    public List<QuotaPhaseExecutor<T>> getExecutedExecutors() {
        // The double cast is needed because the base list is typed by QuotaExecutor; makeExecutor
        // only creates QuotaPhaseExecutor instances, so every element is a phase executor.
        return (List<QuotaPhaseExecutor<T>>) (List) super.getExecutedExecutors();
    }

    /**
     * The base execute() forwards every queued message here from its finally block.
     */
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        this.lineExporter.alarm(msgLevel, msg);
    }

    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    public QuotaStepExecutorUnitFactory<T> getStepExecutorUnitFactory() {
        return this.stepExecutorUnitFactory;
    }

    public void setIdService(QuotaIdService idService) {
        this.idService = idService;
    }

    public QuotaIdService getIdService() {
        return this.idService;
    }

    public TieSchemeIdentity getSchemeIdentity() {
        return this.schemeIdentity;
    }

    public List<QuotaPhaseDataResult<T>> getPhaseDataResults() {
        // One result per started phase, in start order, including a phase that stopped the chain;
        // phases never reached contribute nothing.
        return (List)this.getExecutedExecutors().stream().map(QuotaPhaseExecutor::getPhaseDataResult).collect(Collectors.toList());
    }

    @Override
    public Long getQoutaTypeId(){
        return quotaTypeId;
    }

    @Override
    public void setQoutaTypeId(Long quotaTypeId){
        this.quotaTypeId = quotaTypeId;
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }
    @Override
    public void setCircleRestVo(CircleRestVo circleRestVo) {
        this.circleRestVo = circleRestVo;
    }
}
