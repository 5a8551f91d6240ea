/*
 * Calculates attendance for each subject in turn, one line at a time, on the thread that calls
 * doRun. Each subject gets a line from makeLine. The line is run, its data package report node is
 * added, the exporter is told of its outcome, progress is reported, and the result goes to a trace
 * span. Before that, loadInitParams runs the parameter initializers concurrently and gathers their
 * results into one map. If any initializer fails, it cancels the rest. run wraps the inherited run
 * in a task tracer and a root span so the overall result is always recorded.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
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
import kd.wtc.wtes.business.storage.PriorityExecutorService;

public class TieEngineSerialized<T extends ITieDataNode<T>> extends AbstractTieEngine<T> {
    /**
     * Volatile, so a thread calling terminateRunningLines sees the line most recently assigned by
     * doRun.
     */
    private volatile TieLine<T> currentLine;
    /**
     * Futures of the current initializer batch; terminateRunningInitializer cancels whatever is in
     * here, and loadInitParams clears it once every result has been read.
     */
    private List<Future<Tuple<String, InitParamResult>>> initFutures;
    static final String DEFAULT_INIT_POOL_NAME = "TiInitPool";
    /**
     * Read once per engine instance from project params, default false; true sends initializers to
     * the priority pool with the request's task priority instead of INIT_EXECUTOR_SERVICE.
     */
    private boolean usePriorityService = WTCAppContextHelper.getProjectParams().getBoolean("tie.init.pool.usepriority", false);

    @Override
    protected void doRun() throws TieException, InterruptedException {

        log.info("TieEngineSerialized_run");

        List<AttSubject> attSubjects = getAttSubjects();

        int size = attSubjects.size();
        int finishLine = 0;


        for (AttSubject attSubject : attSubjects){
            try(Span lineSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_PIPELINE + "[" + attSubject.getAttPersonId() + "]")) {
                lineSpan.info(CalcReportConstants.CALCULATE_DATE_RANGER, attSubject.getStartDate() + "," + attSubject.getEndDate());
                // Checked before each subject, so a terminate request stops the loop between lines
                // rather than after all of them.
                checkInterrupt();

                currentLine = makeLine(attSubject);

                currentLine.run();

                 addDataPackageReportNode(currentLine);

                // A line that ended neither in error nor in success gets no exporter call, but it
                // still counts toward progress below.
                if (currentLine.isError()) {
                    exporter.errorOneLine(attSubject);
                } else if (currentLine.isSuccess()) {
                    exporter.finishOneLine(attSubject);
                }

                // Progress counts every processed line whatever its outcome, e.g. after the third
                // of 10 subjects this reports 3 of 10.
                finishLine++;
                reportProcess(size, finishLine);
                // 记录失败的线路
                if (currentLine.isError()) {
                    lineSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, currentLine.getExceptionStr());
                }

                lineSpan.info(CalcReportConstants.CALCULATE_RESULT, currentLine.getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);

            }

        }

        log.info("TieEngineSerialized_run end");

        // Runs only after every line has finished; the last data package is stored and then the
        // engine waits for storing to complete before doRun returns.
        storeLastDataPackage();
        log.info("TieEngineSerialized_run orgId{}", RequestContext.get().getOrgId());
        waitStoreFinished();
    }

    @Override
    protected Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest initRequest) throws InterruptedException, TieException {
        RequestContext.get();

        List<Callable<Tuple<String, InitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer -> TaskTracer.wrap(new TieParamInitExecutor(initializer, initRequest)))
                .collect(Collectors.toList());

        if (usePriorityService) {//考勤引擎内部也提交至优先级线程池 tie.init.pool.usepriority= true 配置项开启
            initFutures = PriorityExecutorService.getInitInstance().submitAll(tieParamInitExecutors, getTieRequest().getTaskPriority());
        } else {
            initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        }



        Map<String, Object> params = new HashMap();

        // Results are read in submission order, and the interrupt is checked before each blocking
        // get, so termination is noticed between initializers.
        for (Future<Tuple<String, InitParamResult>> future : initFutures) {
            checkInterrupt();
            Tuple<String, InitParamResult> tuple;

            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                log.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                throw new TieException(e.getCause(),
                        TieEngineErrorCodes.getParamInitErr(), e.getCause().getMessage());
            }

            // Only results that carry params enter the map, keyed by the tuple key; if two
            // initializers return the same key, the later one in the list overwrites the earlier.
            if (tuple.getValue().hasParams()) {
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }

            if (tuple.getValue().hasMessage()) {
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        // Emptied after a full successful read, so a later terminate call finds nothing to cancel.
        initFutures.clear();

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
    public TaskDesc getTaskDesc(TieRequest request) {
        return new TaskDesc("wtte_tie", request.getVersion(), request.getTaskId(),
                request.getSubTaskId(), 0L, request.getShardingIndex(), request.getCreateUserId());
    }

    @Override
    public void run() {
        TieRequest request = getTieRequest();
        TaskDesc taskDesc = getTaskDesc(request);
        // The tracer is opened before the root span and closed after it; the finally block records
        // the exception text, the dispatch time formatted as yyyy-MM-dd HH:mm:ss and the final
        // state even when super.run throws.
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            try {
                super.run();
            } finally {
                if (HRStringUtils.isNotEmpty(exceptionStr)) {
                    rootSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, exceptionStr);
                }
                rootSpan.info(CalcReportConstants.SUBTASK_DISPATCHED_TIME,
                        request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                rootSpan.info(CalcReportConstants.CALCULATE_RESULT,
                        getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
                rootSpan.close();
            }
        }
    }

    @Override
    protected void terminateRunningLines() {
        // A local copy makes the null check and the terminate call act on the same line even if
        // doRun assigns a new one in between.
        TieLine<T> currentLine = this.currentLine;
        if (currentLine != null) {
            currentLine.terminate();
        }
    }
}
