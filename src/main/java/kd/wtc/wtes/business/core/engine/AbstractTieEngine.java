/*
 * Prepares and supervises one calculation run for a request and a sharding index, leaving to
 * subclasses how lines and parameter initializers actually run. The setters must be called first,
 * because init() checks the required collaborators before it uses them. init() then gets the
 * subjects from the range checker, configures the exporter and loads parameter groups into one
 * shared map. After that, makeLine builds a line per subject that shares the engine variables,
 * init params, request and services. During and after the run the engine reports progress, checks
 * for stop requests, waits on pending store futures and clears the version store in afterRun.
 */
package kd.wtc.wtes.business.core.engine;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.threads.ThreadPools;
import kd.sdk.wtc.wtes.business.tie.core.init.AfterTieAllParamInitEvent;
import kd.sdk.wtc.wtes.business.tie.core.init.TieParamInitExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieInterruptingException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.exporter.TieExporterStdImpl;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.business.storage.VersionDataPackageStore;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.LogUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * T is the data node type shared by the routers, the node wrapper and the step executor factory of
 * every line this engine builds.
 */
public abstract class AbstractTieEngine<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieEngine<T> {

    /**
     * Set through setRequest and asserted non-null in checkArgs; its version and sharding index
     * select the store used by afterRun and waitStoreFinished.
     */
    private TieRequest request;
    protected DataPackageRouterFactory<T> dataPackageRouterFactory;
    protected ITieExporter exporter;
    private TieEngineCompletedCallback engineCompletedCallback;
    /**
     * Concurrent map handed by reference to every line from makeLine and to the validator, so
     * lines may read and write it at the same time.
     */
    private final Map<String, Object> engineVariable = new ConcurrentHashMap<>(8);
    /**
     * Plain map filled only during init, one group after another; routers receive this map itself,
     * while lines receive a read-only view of it.
     */
    private final Map<String, Object> initParams = new HashMap<>(16);
    private List<AttSubject> attSubjects;
    /**
     * Outer list is loaded in order by init; each inner list is one group passed to loadInitParam.
     */
    private List<List<TieParamInitializer>> initialises;
    private TieRangeChecker rangeChecker;
    private TieDataNodeWrapper<T> dataNodeWrapper;
    private TieIdService idService;
    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    private ValidatorExecutor validatorExecutor;

    private ITieSchemeService tieSchemeService;

    static final  int DEFAULT_INIT_POOL_SIZE = 2;

    /**
     * Read from the project parameter "tie.init.pool.size" and falls back to 2 when it is absent.
     */
    static final int INIT_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("tie.init.pool.size", DEFAULT_INIT_POOL_SIZE);

    static final  String DEFAULT_INIT_POOL_NAME = "TiInitPool";

    /**
     * Read from the project parameter "tie.init.pool.name", defaulting to "TiInitPool".
     */
    static final String INIT_POOL_NAME = WTCAppContextHelper.getProjectParams().getString("tie.init.pool.name", DEFAULT_INIT_POOL_NAME);

    /**
     * Shared pool for running the parameter initializers.
     **/
    protected static final ExecutorService INIT_EXECUTOR_SERVICE = ThreadPools.newExecutorService(INIT_POOL_NAME, INIT_POOL_SIZE);


    @Override
    protected void beforeRun() throws TieException, InterruptedException {
        super.beforeRun();
    }

    /**
     * Emits a span for the batch store cost of this version and shard, then drops that store
     * instance.
     */
    @Override
    protected void afterRun() {
        super.afterRun();
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        TieRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);

        try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstants.STORE_BATCH_TIME)) {
            Map<String, Object> costData = versionDataPackageStore.getCostData();
            // costData must hold "startTime" as a Long millisecond value; the duration below runs
            // from that moment to now.
            Date startDate = new Date((Long) costData.get("startTime"));

            storeBatchSpan.startTime(WTCDateUtils.toLocalDateTime(startDate));
            storeBatchSpan.durationInMills(System.currentTimeMillis() - startDate.getTime());
            storeBatchSpan.info(TieReportKDStrings.STORE_BATCH_NUM.loadKDString(), () -> String.valueOf(costData.get("storeBatchNum")));
            storeBatchSpan.info(TieReportKDStrings.STORE_TOTAL_COUNT.loadKDString(), () -> String.valueOf(costData.get("storeTotalCount")));

        }
        // Runs after the span is closed, so the timing is recorded before the store instance for
        // this version and shard is released.
        instance.clearVersionStoreInstance(version, shardingIndex);
    }

    @Override
    protected void init() throws TieException, InterruptedException {
        super.init();
        // Fails fast with an assertion if a required collaborator was not injected before init.
        checkArgs();
        try (Span initSpan = TaskTracer.newSpan(CalcReportConstants.PARAM_INIT)){
            // The checker needs the request before check() can compute the subjects, exclusions
            // and person ranges read below.
            rangeChecker.setTieRequest(request);
            rangeChecker.check();
            attSubjects = rangeChecker.getAttSubjects();
            initSpan.info(TieReportKDStrings.ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(attSubjects.size()));
            initSpan.info(TieReportKDStrings.EXCLUDE_ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(rangeChecker.getAttExcludeSubject().size()));
            initSpan.info(CalcReportConstants.EXCLUDE_MESSAGE, () -> rangeChecker.getExcludeMessage());

            exporter.setTieRequest(this.request);
            exporter.setAttSubjects(attSubjects);
            exporter.setAttExcludeSubjects(rangeChecker.getAttExcludeSubject());
            // Only the standard exporter type receives the person range map.
            if (exporter instanceof TieExporterStdImpl) {
                ((TieExporterStdImpl) exporter).setPersonRangeMap(rangeChecker.getPersonRangeMap());
            }
            // With no subjects the run is cancelled rather than failed. The message is the error
            // code text, plus ":" and the exclude message when one exists, for example
            // "msg:excluded reason".
            if (CollectionUtils.isEmpty(attSubjects)) {
                // Nobody to calculate: cancel the run
                alarm(TieMsgLevel.INFO, TieEngineErrorCodes.getNonPersonNeedToTie());
                String cancelMessage = TieEngineErrorCodes.getNonPersonNeedToTie().getMessage();
                if (null != rangeChecker.getExcludeMessage()) {
                    cancelMessage = cancelMessage +":" + rangeChecker.getExcludeMessage();
                }
                throw new CancellationException(cancelMessage);
            }

            // Groups are loaded one after another; putAll lets a later group replace a key an
            // earlier group already set.
            for (List<TieParamInitializer> list : initialises) {
                Map<String, Object> initParamsTemp = loadInitParam(list);
                initParams.putAll(initParamsTemp);
            }
            // The extension plugin runs after every group and before the exporter gets the map, so
            // a "TIE_EXT_PARAM" entry reaches the exporter too.
            afterAllParamInit();
            exporter.setInitMap(initParams);
        }


    }


    /**
     * An empty or null group only logs and alarms a warning and contributes an empty map;
     * otherwise it builds an init request and delegates to loadInitParams.
     */
    protected Map<String, Object> loadInitParam(List<TieParamInitializer> initialises) throws TieException, InterruptedException {
        if (CollectionUtils.isEmpty(initialises)) {
            LogUtils.warning(log, TieEngineErrorCodes.getNonParamInitializer());
            alarm(TieMsgLevel.WARNING, TieEngineErrorCodes.getNonParamInitializer());
            return Collections.emptyMap();
        }

        InitParamRequest initRequest = initParamRequest();

        // Builds a debug tag list such as "category->fully qualified class name", joined by
        // commas.
        String initializerTags = initialises.stream()
                .map(initializer -> initializer.category() + "->" + initializer.getClass().getName())
                .collect(Collectors.joining(","));

        log.debug("Trying to load params between [{},{}] with those initialises: {}",
                initRequest.getStartDate(), initRequest.getEndDate(), initializerTags);

        return loadInitParams(initialises,initRequest);
    }

    /**
     * Subclasses decide how the given group runs and return the parameters it produced, which init
     * merges into initParams.
     */
    protected abstract Map<String, Object> loadInitParams(List<TieParamInitializer> initializers,
                                                          InitParamRequest initRequest) throws InterruptedException, TieException;

    protected void checkArgs() {
        Assert.nonNull(request, "tieRequest");
        Assert.nonNull(rangeChecker, "rangeChecker");
        Assert.nonNull(dataPackageRouterFactory, "dataPackageRouterFactory");
        Assert.nonNull(exporter, "tieExporter");
        Assert.nonNull(dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(tieSchemeService, "tieSchemeService");
    }

    /**
     * Must run after init so initParams is complete. Each subject gets its own exporter line and a
     * fresh router, while the line bean itself comes from the application context.
     */
    protected TieLine<T> makeLine(AttSubject attSubject) {
        ITieLineExporter lineExporter = exporter.newLineExporter(attSubject);
        DataPackageRouter<T> dataPackageRouter = dataPackageRouterFactory.create();
        dataPackageRouter.setInitParams(this.initParams);
        dataPackageRouter.setTieRequest(this.request);
        dataPackageRouter.setAttSubject(attSubject);
        TieLine<T> line = WTCAppContextHelper.getBean(TieLineDefault.class);
        line.setDataPackageRouter(dataPackageRouter);
        line.setEngineVariable(engineVariable);
        line.setLineExporter(lineExporter);
        line.setTieRequest(this.request);
        line.setDataNodeWrapper(this.dataNodeWrapper);
        line.setIdService(idService);
        line.setStepExecutorUnitFactory(this.stepExecutorUnitFactory);
        // The line sees a read-only view, so a line cannot add parameters; the router above still
        // holds the writable map.
        line.setInitParams(Collections.unmodifiableMap(this.initParams));
        line.setValidatorExecutor(this.validatorExecutor);
        line.setTieSchemeService(tieSchemeService);
        line.setAttSubject(attSubject);
        line.setRequestContext(this.getRequestContext());
        return line;
    }

    @Override
    protected void stateChanged(TieState oldState, TieState newState) {
        exporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            if(exporter instanceof TieTerminable){
                ((TieTerminable) exporter).terminate();
            }
            terminateRunningLines();
            terminateRunningInitializer();
        } else if (newState.isDone()) {
            if (engineCompletedCallback != null) {
                engineCompletedCallback.completedCallback(new TieEngineCallbackEvent(null, null, this,null));
            }
        }
    }

    protected abstract void terminateRunningLines();

    protected abstract void terminateRunningInitializer();

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        exporter.alarm(msgLevel, msg);
    }

    @Override
    public void setRequest(TieRequest request) {
        this.request = request;
    }

    @Override
    public void setDataPackageRouterFactory(DataPackageRouterFactory<T> dataPackageRouterFactory) {
        this.dataPackageRouterFactory = dataPackageRouterFactory;
    }

    @Override
    public void setExporter(ITieExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void setCompletedCallback(TieEngineCompletedCallback terminatedCallback) {
        this.engineCompletedCallback = terminatedCallback;
    }

    public TieRequest getRequest() {
        return request;
    }

    @Override
    public ITieExporter getExporter() {
        return exporter;
    }

    @Override
    public DataPackageRouterFactory<T> getDataPackageRouterFactory() {
        return dataPackageRouterFactory;
    }

    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public void setInitialises(List<List<TieParamInitializer>> initialises) {
        this.initialises = initialises;
    }

    @Override
    public void setRangeChecker(TieRangeChecker rangeChecker) {
        this.rangeChecker = rangeChecker;
    }

    @Override
    protected String getRunnerTag() {
        return request.getVersion() + ".T." + request.getTaskId();
    }

    @Override
    public void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public void setIdService(TieIdService idService) {
        this.idService = idService;
    }

    @Override
    public void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public ValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(ValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    @Override
    protected void validate() throws WtesException {
        super.validate();
        this.validatorExecutor.validateParams(request, engineVariable, initParams);
    }

    @Override
    public TieRequest getTieRequest() {
        return request;
    }

    @Override
    public void setTieSchemeService(ITieSchemeService tieSchemeService) {
        this.tieSchemeService = tieSchemeService;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        // Read-only view of the subjects computed by the last range check in init.
        return WTCCollections.unmodifiableList(attSubjects);
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return exporter.getLastTieDateMap();
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return exporter.getErrorDateMap();
    }

    /**
     * Records the data package timing of the given line as a report span.
     */
    protected void addDataPackageReportNode(TieLine<T> currentLine) {
        // Lines without a router produce no span.
        DataPackageRouter<T> dataPackageRouter = currentLine.getDataPackageRouter();
        if(dataPackageRouter != null){
            Map<String, Object> spanData = dataPackageRouter.getSpanData();
            // spanData must carry "spanName", "startTime" and "duration" as Long milliseconds, and
            // "committedNum".
            try (Span dataPackageSpan = TaskTracer.newSpan((String) spanData.get("spanName"))) {
                dataPackageSpan.startTime(WTCDateUtils.toLocalDateTime(new Date((Long) spanData.get("startTime"))));
                dataPackageSpan.durationInMills((Long) spanData.get("duration"));
                dataPackageSpan.info(TieReportKDStrings.DATA_PACKAGE_COMMITTED.loadKDString(), () -> String.valueOf(spanData.get("committedNum")));
            }
        }

    }


    /**
     * Reports progress of the sub task, scaled to at most 80 percent, and checks for a stop request.
     */
    protected void reportProcess(int total, int finishedLine) throws TieInterruptingException {
        try {
            // The final line skips the interval test and reports 80 after the stop check.
            if(total == finishedLine){
                checkTimeOut();
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), 80);
                return;
            }
            int processLimit = total/16;
            if(processLimit < 5){
                processLimit = 5;
            }
            if (finishedLine % processLimit == 0) {
                checkTimeOut();
                // The ratio is rounded half-down to two decimals, times 80, truncated: 30 of 100
                // gives 0.30 and so 24; 1 of 3 gives 0.33 and so 26.
                int multiply = new BigDecimal(finishedLine).divide(new BigDecimal(total), 2, BigDecimal.ROUND_HALF_DOWN).multiply(new BigDecimal("80")).intValue();
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), multiply);
            }
        } catch (TieInterruptingException e) {
            throw e;
        } catch (Exception e) {
            log.warn("[TIE] reportProgress error,total={},finishedLine={}", total, finishedLine, e);
        }
    }

    protected void checkTimeOut() throws TieInterruptingException {
        // Asks the sharding helper whether this sub task was stopped and turns that into an
        // interruption of the run.
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(request.getSubTaskId());
        if (stop) {
            log.warn("tie task TimeOut,stop task");
            throw new TieInterruptingException();
        }
    }

    /**
     * Waits for all pending store tasks of this version and sharding index and fails if any of them failed.
     */
    protected void waitStoreFinished() {

        TieRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);

        // Futures are collected by the store for this version and shard; the key below is used
        // only in the debug log.
        List<Future<DataPackageStoreResult>> storeResult = versionDataPackageStore.getStoreResult();
        String key = RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
        log.debug("waitStoreFinished storeResult key {} num {}", key, storeResult.size());
        try {
            int failSize = 0;
            StringBuilder failMsg = new StringBuilder();
            for (Future<DataPackageStoreResult> future : storeResult) {
                // get() blocks on each future in list order. Failed results mark their persons
                // with a sub error, and their messages are concatenated with no separator.
                DataPackageStoreResult dataPackageStoreResult = future.get();
                if (!dataPackageStoreResult.isSuccess()) {
                    exporter.updateSubErrorResult(dataPackageStoreResult.getAttPersonIds(),
                            ResManager.loadKDString("核算转储节点异常。", "AbstractTieEngine_1", "wtc-wtes-business"));
                    failSize++;
                    failMsg.append(dataPackageStoreResult.getFailMsg());
                }
            }
            if (failSize != 0) {
                // Thrown inside the try, so the catch below rewraps it, like interruption or
                // execution errors, into a generic store failure with the original as cause.
                throw new KDBizException(new ErrorCode("500", failMsg.toString()));
            }
        } catch (Exception ex) {
            log.warn("store fail", ex);
            throw new KDBizException(ex, new ErrorCode("500", "to store is fail"));
        }

    }

    /**
     * Looks up the completion store callback bean by name and calls it with an event carrying only
     * this engine, so remaining packages are stored.
     */
    protected void storeLastDataPackage() {
        ICalFinishAfterProcessService tieEngineCompletedStoreCallback = WTCAppContextHelper.getBean("kd.wtc.wtes.business.storage.TieEngineCompletedStoreCallback", ICalFinishAfterProcessService.class);
        tieEngineCompletedStoreCallback.completedCallback(new TieEngineCallbackEvent(null, null, this,null));
    }

    @Override
    public void setReportDao(TieReportDao reportDao) {

    }

    @Override
    protected void beforeDoRun() {
        doCalDataClean(this.getAttSubjects(), this.getRequest().getVersion());
    }

    @Override
    protected void doRunAfter() {
        SummaryDataProvider summaryDataProvider = new SummaryDataProvider();
        Map<String, Object> initParams = this.getInitParams();
        FormulaService formulaService = (FormulaService) initParams.get("ATT_FOUMULA_INSTANCE");
        TieEngineCallbackEvent tieEngineCallbackEvent = new TieEngineCallbackEvent(null, summaryDataProvider, this,formulaService);
        doCalFinishAfterProcess(tieEngineCallbackEvent);
    }

    /**
     * Builds the init request covering the request range and all subjects, widened by two days on each side.
     */
    protected InitParamRequest initParamRequest(){
        TieRequest tieRequest = getRequest();
        LocalDate initStartDate = tieRequest.getStartDate();
        LocalDate initEndDate = tieRequest.getEndDate();
        // The range covers the request and every subject. For a request from day 10 to 20 and a
        // subject from 5 to 15, the result is 5 to 20, then widened to 3 to 22.
        List<AttSubject> attSubjects = this.rangeChecker.getAttSubjects();
        for (AttSubject attSubject : attSubjects) {
            // A null request date is replaced by the first subject's date, so subjects alone can
            // define the range.
            if (null == initStartDate || initStartDate.isAfter(attSubject.getStartDate())) {
                initStartDate = attSubject.getStartDate();
            }
            if (null == initEndDate || initEndDate.isBefore(attSubject.getEndDate())) {
                initEndDate = attSubject.getEndDate();
            }
        }

        // With null request dates and no subjects these assertions fail.
        WTCAssert.nonNull(initStartDate, "initStartDate");
        WTCAssert.nonNull(initEndDate, "initEndDate");
        InitParamRequest initRequest = new InitParamRequest(tieRequest.getAttPersonIds(), initStartDate.plusDays(-2),
                initEndDate.plusDays(2), tieRequest, attSubjects);
        // Current params go into the request, so a later group can read what earlier groups
        // loaded.
        initRequest.putInitParams(initParams);
        return initRequest;
    }



    /**
     * Builds a fresh init request and lets the extension plugin inspect a read-only view of all
     * loaded params. Any non-null extension data it returns is stored under "TIE_EXT_PARAM",
     * replacing an earlier value.
     */
    private void afterAllParamInit() {
        InitParamRequest initParamRequest = initParamRequest();
        WTCPluginProxyFactory.create(TieParamInitExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.core.init.TieParamInitExtPlugin")
            .invokeReplace(extPlugin->{
                TieParamInitExtPlugin instance = (TieParamInitExtPlugin) extPlugin;
                AfterTieAllParamInitEvent afterTieInitEvent = new AfterTieAllParamInitEvent(initParamRequest,Collections.unmodifiableMap(initParams));
                instance.afterAllParamInit(afterTieInitEvent);
                Object initDataExt = afterTieInitEvent.getInitDataExt();
                if (initDataExt != null){
                    initParams.put("TIE_EXT_PARAM",initDataExt);
                }
            });
    }
}
