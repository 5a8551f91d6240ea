/*
 * Runs a quota calculation in parallel, one line per attendance person. Parameter initializers run
 * together on the init pool, and the first failure cancels the rest and aborts the engine. doRun
 * submits one task per person to a pool shared by every instance, keeping each future keyed by
 * person id so terminateRunningLines can cancel them. It then collects results in completion
 * order, reports each line to the exporter and to progress, and stores the last data package. run
 * wraps the base run in a trace whose root span records the failure text, dispatch time and
 * outcome. beforeDoRun computes bill deductions before the lines, and doRunAfter flushes the
 * runtime cache to the database afterwards.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.model.QuotaBillCalInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description: 定额引擎实现，支持按人平行并发
 */
@SuppressWarnings("unchecked")
public class QuotaEngineConcurrent<T extends IQuotaDataNode<T>> extends AbstractQuotaEngine<T> {

    /**
     * Used when the project parameter quota.engine.pool.size is absent.
     */
    static final int DEFAULT_LINE_POOL_SIZE = 2;
    static final int LINE_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("quota.engine.pool.size", DEFAULT_LINE_POOL_SIZE);
    static final String DEFAULT_LINE_POOL_NAME = "QuotaLinePool";
    static final String LINE_POOL_NAME = WTCAppContextHelper.getProjectParams().getString("quota.engine.pool.name", DEFAULT_LINE_POOL_NAME);

    /**
     * Static, so one pool of LINE_POOL_SIZE threads caps concurrent lines across all engine
     * instances, not per run.
     */
    private static final ExecutorService LINE_EXECUTOR_SERVICE = ThreadPools.newExecutorService(LINE_POOL_NAME, LINE_POOL_SIZE);
    /**
     * Replaced on every doRun; a concurrent map because worker threads remove their own entry
     * while the submitting thread puts entries and terminateRunningLines may iterate and clear.
     */
    private volatile Map<Long, Future<?>> attPersonId2LineFutureMap;
    /**
     * Kept as a field so terminateRunningInitializer can cancel these futures.
     */
    private List<Future<Tuple<String, QuotaInitParamResult>>> initFutures;

    @Override
    protected Map<String, Object> loadInitParams(final List<QuotaParamInitializer> initialises, final QuotaInitParamRequest initRequest)
            throws InterruptedException, QuotaException {
        //warn 平行版本  传递请求上下文-由框架统一传递，无需感知
        RequestContext.get();
        // Each initializer is wrapped by TaskTracer so the trace context follows it onto the pool
        // thread; the Tuple key becomes its entry name in the params map.
        List<Callable<Tuple<String, QuotaInitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer -> TaskTracer.wrap(new QuotaParamInitExecutor(initializer, initRequest)))
                .collect(Collectors.toList());
        // invokeAll returns only after every initializer has finished or thrown, so the loop below
        // reads the results in submission order.
        initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        //并发模式如果任意一个初始化失败，终止引擎 包括程序引起的异常和业务校验导致的异常
        Map<String, Object> params = new HashMap<>();

        for (Future<Tuple<String, QuotaInitParamResult>> future : initFutures) {
            checkInterrupt();
            final Tuple<String, QuotaInitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                log.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                throw new QuotaException(e.getCause(), TieEngineErrorCodes.getParamInitErr(), e.getCause().getMessage());
            }
            if (tuple.getValue().hasParams()) { //无参 不放入结果集
                // With a duplicate key, a later initializer's data overwrites an earlier one's.
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }
            // Messages are passed to the exporter whether or not the initializer produced params.
            if (tuple.getValue().hasMessage()) {
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        return params;
    }

    @Override
    protected void terminateRunningInitializer() {
        if (WTCCollections.isNotEmpty(initFutures)) {
            for (Future<Tuple<String, QuotaInitParamResult>> initFuture : initFutures) {
                initFuture.cancel(true);
            }
        }
    }

    /**
     * 按天串行
     * 按档案平行
     *
     * @throws InterruptedException
     * @throws QuotaException
     */
    @Override
    protected void doRun() throws InterruptedException, QuotaException {
        final List<AttPersonRange> attSubjects = getAttSubjects();
        final CompletionService<QuotaLine<T>> completionService = new ExecutorCompletionService<>(LINE_EXECUTOR_SERVICE);
        this.attPersonId2LineFutureMap = new ConcurrentHashMap<>(attSubjects.size());
        for (final AttPersonRange attSubject : attSubjects) {
            // Earliest start date across the person's files; the list must be non-empty, otherwise
            // get throws NoSuchElementException.
            Date minStartDate = attSubject.getAttFileInfoList().stream().map(AttFileInfo::getStartDate)
                    .distinct()
                    .sorted(Comparator.comparing(Date::getTime))
                    .findFirst().get();
            // Latest end date, using the reversed comparator; together with the earliest start it
            // only labels the span's date range.
            Date maxEndDate = attSubject.getAttFileInfoList().stream().map(AttFileInfo::getEndDate)
                    .distinct()
                    .sorted(Comparator.comparing(Date::getTime).reversed())
                    .findFirst().get();
            // The lambda runs on a pool thread inside its own span named after the pipeline and
            // person id.
            final Future<QuotaLine<T>> future = completionService.submit(TaskTracer.wrap(() -> {
                try (Span lineSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_PIPELINE + "[" + attSubject.getPersonId() + "]")) {
                    // 创建一条线(按人)
                    lineSpan.info(CalcReportConstants.CALCULATE_DATE_RANGER, WTCDateUtils.toLocalDate(minStartDate) + "," + WTCDateUtils.toLocalDate(maxEndDate));
                    final QuotaLine<T> currentLine = makeLine(attSubject);
                    currentLine.run();
                    // 按人完成
                    attPersonId2LineFutureMap.remove(attSubject.getPersonId());
                    addDataPackageReportNode(currentLine);
                    if (currentLine.isError()) {
                        lineSpan.warn(CalcReportConstants.RESULT_FAILED_REMARK, currentLine.getExceptionStr());
                    }
                    // The result text is passed as a supplier, so it is built only when the span
                    // asks for it.
                    lineSpan.info(CalcReportConstants.CALCULATE_RESULT, () -> currentLine.getState() == QuotaState.SUCCESS
                            ? CalcReportConstants.RESULT_SUCCESS :
                            CalcReportConstants.RESULT_FAILED);
                    return currentLine;
                }
            }, CalcReportConstants.CALCULATE_PIPELINE));
            // Registered after submit, so a fast task can reach its remove before this put.
            attPersonId2LineFutureMap.put(attSubject.getPersonId(), future);
        }

        //收集每条线的执行结果
        QuotaLine<T> currentLine;
        final int size = attSubjects.size();
        int finishLine = 0;
        // Exactly one take per submitted line; take blocks until the next line finishes, so lines
        // are handled in completion order, not submission order.
        for (int i = 0; i < size; i++) {
            checkInterrupt();
            try {
                currentLine = completionService.take().get();
            } catch (ExecutionException e) {
                log.warn("QuotaEngineConcurrent_run", e);
                // The exception passed on as the cause is one level below the one whose message is
                // used.
                throw new WtesException(
                        e.getCause().getCause(),
                        TieEngineErrorCodes.getLineRunnerErr(),
                        e.getCause().getMessage()
                );
            }
            // A line that is neither error nor success still counts towards progress but is not
            // reported to the exporter.
            if (currentLine.isError()) {
                if (exporter.loadInitParamsBeforeErrorOnLine()) {
                    exporter.setInitParams(getInitParams());
                }
                exporter.errorOneLine(currentLine.getAttSubject());
            } else if (currentLine.isSuccess()) {
                exporter.finishOneLine(currentLine.getAttSubject());
            }
            finishLine++;
            // Reports completed against total, for example 3 of 10 lines done.
            reportProcess(size, finishLine);
        }
        // Reached only after every line has been collected without an ExecutionException.
        storeLastDataPackage();
        waitStoreFinished();
    }

    @Override
    public void run() {
        QuotaRequest request = getQuotaRequest();
        TaskDesc taskDesc = new TaskDesc("wtte_qttie", request.getVersion(), request.getTaskId(), request.getSubTaskId(), 0L, request.getShardingIndex(), request.getCreateUserId());
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            // The finally block makes the root span record its result even when the base run
            // throws; exceptionStr is non-empty only if the run recorded a failure.
            try {
                super.run();
            } finally {
                if (HRStringUtils.isNotEmpty(exceptionStr)) {
                    rootSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, exceptionStr);
                }
                rootSpan.info(CalcReportConstants.SUBTASK_DISPATCHED_TIME, request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                rootSpan.info(CalcReportConstants.CALCULATE_RESULT, getState() == QuotaState.SUCCESS
                        ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
                // The root span is closed before the tracer is closed by try-with-resources.
                rootSpan.close();
            }
        }
    }

    @Override
    protected void terminateRunningLines() {
        if (CollectionUtils.isNotEmpty(attPersonId2LineFutureMap)) {
            for (Future<?> future : attPersonId2LineFutureMap.values()) {
                future.cancel(true);
            }
            // Cleared after cancelling so later calls find nothing left to cancel.
            attPersonId2LineFutureMap.clear();
        }
    }

    @Override
    protected void doRunAfter() {
        try (Span lineSpan = TaskTracer.newSpan("QuotaRunTimeCache_flushDb")) {
            // 将运行时缓存写入数据库
            QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)getInitParams().get("QT_RUN_TIME_CACHE");
            quotaRunTimeCache.flushDb();
        }
    }

    @Override
    protected void beforeDoRun() {
        try (Span lineSpan = TaskTracer.newSpan("calBillDeductionBatch")) {
            // Only elapsed milliseconds are logged around the QuotaBillCalInfo construction, at
            // warn level.
            long begin = System.currentTimeMillis();
            log.warn("QuotaEngineConcurrent_call_QuotaEngineConcurrent_begin");
            new QuotaBillCalInfo(getAttSubjects(), getInitParams(), getRequest());
            long end = System.currentTimeMillis();
            log.warn("QuotaEngineConcurrent_call_QuotaEngineConcurrent_end_{}", (end-begin));
        }
    }
}
