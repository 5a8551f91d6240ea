/*
 * Runs bill accounting one attendance subject at a time. loadInitParams first runs every parameter
 * initializer in parallel and merges their results into a single parameter map. doRun then builds
 * one TieLine per subject, runs it, and reports the outcome to the exporter and to a tracing span.
 * initFutures and currentLine hold whatever is in progress, so the terminate methods can cancel
 * the initializers or stop the running line. Outside test requests, run wraps the inherited run in
 * a task tracer with a root span that records the overall result.
 */
package kd.wtc.wtes.business.bill;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.engine.AbstractTieEngine;
import kd.wtc.wtes.business.core.engine.TieLine;
import kd.wtc.wtes.business.core.engine.TieParamInitExecutor;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * description: 单据核算引擎，按考勤人员逐条串行计算
 */
public class BillAccountingEngineSerialized<T extends ITieDataNode<T>> extends AbstractTieEngine<T> {

    /**
     * Volatile because terminateRunningLines may read it from a thread other than the one in
     * doRun. After the loop ends it still refers to the last line that ran.
     */
    private volatile TieLine<T> currentLine;
    /**
     * Kept in a field so terminateRunningInitializer can reach the futures; it is null until
     * loadInitParams runs.
     */
    private List<Future<Tuple<String, InitParamResult>>> initFutures;

    @Override
    protected Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest initRequest) throws InterruptedException, TieException {

        List<Callable<Tuple<String, InitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer -> TaskTracer.wrap(new TieParamInitExecutor(initializer, initRequest)))
                .collect(Collectors.toList());
        // invokeAll returns only after every task has finished, and its futures follow the order
        // of the initializer list.
        initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);
        Map<String, Object> params = new HashMap<>();
        for (Future<Tuple<String, InitParamResult>> future : initFutures) {
            checkInterrupt();
            Tuple<String, InitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                log.warn("[TIE] init error ", e);
                // Any other initializer futures are cancelled before the failure is raised.
                terminateRunningInitializer();
                // The first failed initializer, in list order, aborts the whole load, and the
                // results already collected are discarded.
                throw new TieException(e.getCause(), TieEngineErrorCodes.getParamInitErr(), e.getCause().getMessage());
            }
            // An initializer without params adds no key to the map. Its message is still forwarded
            // below, whether or not it had params.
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
    public void run() {
        TieRequest request = getTieRequest();
        // Test requests run without any tracer or root span.
        if (request.isTest()) {
            super.run();
        } else {
            TaskDesc taskDesc = getTaskDesc(request);
            // try-with-resources closes the tracer only after the finally block below has written
            // to and closed the root span.
            try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
                Span rootSpan = TaskTracer.newRootSpan();
                try {
                    super.run();
                } finally {
                    // exceptionStr is inherited and is recorded as a failure remark only when it
                    // is non-empty.
                    if (HRStringUtils.isNotEmpty(exceptionStr)) {
                        rootSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, exceptionStr);
                    }
                    rootSpan.info(CalcReportConstants.SUBTASK_DISPATCHED_TIME, request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    // Any final state other than SUCCESS is reported as failed.
                    rootSpan.info(CalcReportConstants.CALCULATE_RESULT, getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
                    rootSpan.close();
                }
            }
        }
    }

    @Override
    protected void doRun() throws TieException, InterruptedException {

        log.debug("TieEngineSerialized_run");

        List<AttSubject> attSubjects = getAttSubjects();
        for (AttSubject attSubject : attSubjects) {
            // The span name joins the pipeline constant with the person id in brackets; person
            // 1001 gives the constant followed by "[1001]".
            try (Span lineSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_PIPELINE + "[" + attSubject.getAttPersonId() + "]")) {
                lineSpan.info(CalcReportConstants.CALCULATE_DATE_RANGER, attSubject.getStartDate() + "," + attSubject.getEndDate());
                // Checked before each subject, so a stop request takes effect between lines rather
                // than during one.
                checkInterrupt();
                // Assigned before run so terminateRunningLines can reach the line while it is
                // running.
                currentLine = makeLine(attSubject);
                currentLine.run();
                // The report node is added whatever the line's outcome.
                addDataPackageReportNode(currentLine);
                // A line that is neither in error nor successful triggers neither exporter call.
                if (currentLine.isError()) {
                    exporter.errorOneLine(attSubject);
                } else if (currentLine.isSuccess()) {
                    exporter.finishOneLine(attSubject);
                }
                if (currentLine.isError()) {
                    lineSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, currentLine.getExceptionStr());
                }
                lineSpan.info(CalcReportConstants.CALCULATE_RESULT, currentLine.getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
            }
            // Logged once for each subject, inside the loop.
            log.debug("TieEngineSerialized_end");
        }
    }

    @Override
    protected void doRunAfter() {

    }

    @Override
    protected void terminateRunningLines() {
        // The volatile field is read once, so the null check and terminate act on the same line
        // even if doRun swaps it meanwhile.
        TieLine<T> currentLine = this.currentLine;
        if (currentLine != null) {
            currentLine.terminate();
        }
    }

    @Override
    public TaskDesc getTaskDesc(TieRequest request) {

        // Tasks are tagged "bill_cal", with 0L fixed in the fifth position.
        return new TaskDesc("bill_cal",
                request.getVersion(),
                request.getTaskId(),
                request.getSubTaskId(),
                0L,
                request.getShardingIndex(),
                request.getCreateUserId()
        );
    }

    @Override
    protected void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    /**
     * Exposes the inherited exceptionStr so callers can read why the run failed.
     */
    public String getExceptionStr() {
        return exceptionStr;
    }
}
