package kd.wtc.wtes.business.core.engine;

import java.time.format.DateTimeFormatter;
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
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieEngineConcurrent<T extends ITieDataNode<T>> extends AbstractTieEngine<T> {

    /**
     * The init business futures.
     */
    private List<Future<Tuple<String, InitParamResult>>> initFutures;

    /**
     * The calculate line futures.
     */
    private volatile Map<Long, Future<?>> attPersonId2LineFutureMap;

    @Override
    protected Map<String, Object> loadInitParams(
            List<TieParamInitializer> initialises,
            InitParamRequest initRequest)
            throws InterruptedException, TieException {
        RequestContext.get();
        List<Callable<Tuple<String, InitParamResult>>> tieParamInitExecutors =
                initialises.stream().map(initializer -> TaskTracer.wrap(
                        new TieParamInitExecutor(initializer, initRequest))).collect(Collectors.toList());
        initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        Map<String, Object> params = new HashMap<>();
        for (Future<Tuple<String, InitParamResult>> future : initFutures) {
            checkInterrupt();
            Tuple<String, InitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                log.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                throw new TieException(
                        e.getCause(),
                        TieEngineErrorCodes.getParamInitErr(),
                        e.getCause().getMessage());
            }
            if (tuple.getValue().hasParams()) {
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }
            if (tuple.getValue().hasMessage()) {
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        return params;
    }

    @Override
    protected void terminateRunningInitializer() {
        if (WTCCollections.isNotEmpty(initFutures)) {
            for (Future<Tuple<String, InitParamResult>> initFuture : initFutures) {
                initFuture.cancel(true);
            }
        }
    }

    @Override
    protected void doRun() throws InterruptedException, TieException {

        List<AttSubject> attSubjects = getAttSubjects();
        final CompletionService<TieLine<T>> completionService =
                new ExecutorCompletionService<>(LINE_EXECUTOR_SERVICE);
        attPersonId2LineFutureMap = new ConcurrentHashMap<>(attSubjects.size());
        for (AttSubject attSubject : attSubjects) {

            Future<TieLine<T>> future = completionService.submit(TaskTracer.wrap(() -> {
                try (Span lineSpan
                             = TaskTracer.newSpan(CalcReportConstants.CALCULATE_PIPELINE + "[" + attSubject.getAttPersonId() + "]")) {
                    lineSpan.info(CalcReportConstants.CALCULATE_DATE_RANGER,
                            attSubject.getStartDate() + "," + attSubject.getEndDate());
                    TieLine<T> currentLine = makeLine(attSubject);
                    currentLine.run();
                    attPersonId2LineFutureMap.remove(attSubject.getAttPersonId());
                    // 记录数据报告
                    addDataPackageReportNode(currentLine);

                    if (currentLine.isError()) {
                        lineSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, currentLine.getExceptionStr());
                    }
                    lineSpan.info(CalcReportConstants.CALCULATE_RESULT, () ->
                            currentLine.getState() == TieState.SUCCESS ?
                                    CalcReportConstants.RESULT_SUCCESS :
                                    CalcReportConstants.RESULT_FAILED);
                    return currentLine;
                }
            }, CalcReportConstants.CALCULATE_PIPELINE));

            attPersonId2LineFutureMap.put(attSubject.getAttPersonId(), future);
        }

        int size = attSubjects.size();
        int finishLine = 0;
        for (int i = 0; i < size; i++) {
            checkInterrupt();
            final TieLine<T> currentLine;
            try {
                currentLine = completionService.take().get();
            } catch (ExecutionException e) {
                log.warn("TieEngineConcurrent_run", e);
                throw new WtesException(
                        e.getCause().getCause(),
                        TieEngineErrorCodes.getLineRunnerErr(),
                        new Object[]{e.getCause().getMessage()});
            }
            if (currentLine.isError()) {
                exporter.errorOneLine(currentLine.getAttSubject());
            } else if (currentLine.isSuccess()) {
                exporter.finishOneLine(currentLine.getAttSubject());
            }
            finishLine++;
            reportProcess(size, finishLine);
        }
        storeLastDataPackage();
        waitStoreFinished();
    }

    @Override
    public TaskDesc getTaskDesc(TieRequest request) {
        return new TaskDesc("wtte_tie", request.getVersion(), request.getTaskId(), request.getSubTaskId(),
                0L, request.getShardingIndex(), request.getCreateUserId());
    }

    @Override
    public void run() {
        TieRequest request = getTieRequest();
        TaskDesc taskDesc = new TaskDesc("wtte_tie", request.getVersion(), request.getTaskId(), request.getSubTaskId(),
            0L, request.getShardingIndex(), request.getCreateUserId());
        try(TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            try {
                super.run();
            } finally {
                if (HRStringUtils.isNotEmpty(exceptionStr)) {
                    rootSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, exceptionStr);
                }
                rootSpan.info(CalcReportConstants.SUBTASK_DISPATCHED_TIME, request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                rootSpan.info(CalcReportConstants.CALCULATE_RESULT,
                        getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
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
            attPersonId2LineFutureMap.clear();
        }
    }

    static final int DEFAULT_LINE_POOL_SIZE = 2;

    static final int LINE_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue(
            TieEngineParams.SP_TIE_LINE_POOL_SIZE,
            DEFAULT_LINE_POOL_SIZE);

    static final String DEFAULT_LINE_POOL_NAME = "TieLinePool";

    static final String LINE_POOL_NAME = WTCAppContextHelper.getProjectParams().getString(
            TieEngineParams.SP_TIE_LINE_POOL_NAME,
            DEFAULT_LINE_POOL_NAME);

    /**
     * 均以人员维度多线程执行
     */
    private static final ExecutorService LINE_EXECUTOR_SERVICE =
            ThreadPools.newExecutorService(LINE_POOL_NAME, LINE_POOL_SIZE);

}
