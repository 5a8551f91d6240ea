/*
 * Runs once when a quota engine task finishes: if the finishing state is not ERROR, it calls each
 * registered completion callback in list order inside a trace span. It then deletes the
 * concurrency-control record for the sub-task under the QT_TIE category. Each callback's
 * exceptions are caught and logged, so one failing callback neither stops the later ones nor
 * prevents the record removal. The removal sits outside the state check and runs for ERROR as
 * well.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCallbackEvent;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCompletedCallback;

public class QuotaEngineCallbackExecutor implements QuotaEngineCompletedCallback {
    /**
     * Kept in the order given to the constructor; that order is the order the callbacks run in.
     */
    private final List<QuotaEngineCompletedCallback> terminatedCallbackList;
    private static final Log log = WTCLogFactory.getLog(QuotaEngineCallbackExecutor.class);

    public QuotaEngineCallbackExecutor(List<QuotaEngineCompletedCallback> terminatedCallbackList) {
        this.terminatedCallbackList = terminatedCallbackList;
    }

    @Override
    public void completedCallback(QuotaEngineCallbackEvent callbackEvent) {
        log.debug("QuotaEngine callback, status={}, traceId={}", callbackEvent.getState(),
                RequestContext.get().getTraceId());
        // 状态不是失败时才执行回调
        boolean isCallbackExecuteFlag = callbackEvent.getState() != QuotaState.ERROR;
        if (isCallbackExecuteFlag) {
            // Logs the class names of all registered callbacks before running them, which shows
            // which ones were due to run even if some later fail.
            log.debug("QuotaEngine callback Lists {}", terminatedCallbackList.stream().map(callback -> callback.getClass().getName()).collect(Collectors.toList()));
            if (WTCCollections.isNotEmpty(terminatedCallbackList)) {
                // The outer span groups all callback calls under one trace entry, and each
                // callback gets a child span named by its class name.
                try (Span engineCallback = TaskTracer.newSpan(TieReportKDStrings.ENGINE_CALLBACK.loadKDString())) {
                    for (QuotaEngineCompletedCallback terminatedCallback : terminatedCallbackList) {
                        String callbackTag = terminatedCallback.getClass().getName();
                        log.debug("QuotaEngine callback try to call {}", callbackTag);
                        try (Span callbackSpan = TaskTracer.newSpan(callbackTag)) {
                            // The same event object is passed to every callback, so changes one
                            // callback makes to it are seen by the ones after it.
                            terminatedCallback.completedCallback(callbackEvent);
                        } catch (Exception ex) {
                            // 单个回调失败只记录日志，不影响其他回调
                            log.warn("QuotaEngine callback[{}] error", callbackTag, ex);
                        }
                    }
                }
            }
        }
        //在这里移除锁
        TaskConcurrencyCtrlHelper.getInstance()
                .deleteBySubTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(callbackEvent.getSubTaskId()));
    }
}
