/*
 * Runs follow-up work when an engine run finishes. Unless the run ended in ERROR, it calls each
 * registered completion callback in list order. All of them share one tracing span, and each also
 * gets its own nested span, so a callback that throws is logged and skipped. Only successful runs
 * then publish a count message covering the widest date range across the run's attendance
 * subjects. Last, the sub-task's concurrency-control entry is deleted whatever the state.
 */
package kd.wtc.wtes.business.std.engine;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;
import kd.wtc.wtes.business.storage.countmsg.CountMsgObject;
import kd.wtc.wtes.business.storage.countmsg.CountMsgProducer;

public class EngineCallbackExecutor implements TieEngineCompletedCallback {
  /**
   * Callbacks run in this list's order; a null or empty list skips the callback loop entirely but
   * still lets the message and cleanup steps run.
   */
  private List<TieEngineCompletedCallback> terminatedCallbackList;

  private static final Log log = WTCLogFactory.getLog(EngineCallbackExecutor.class);

  public EngineCallbackExecutor() {
  }

  public List<TieEngineCompletedCallback> getTerminatedCallbackList() {
    return terminatedCallbackList;
  }

  public void setTerminatedCallbackList(List<TieEngineCompletedCallback> terminatedCallbackList) {
    this.terminatedCallbackList = terminatedCallbackList;
  }

  public EngineCallbackExecutor(List<TieEngineCompletedCallback> terminatedCallbackList) {
    this.terminatedCallbackList = terminatedCallbackList;
  }

  @Override
  public void completedCallback(TieEngineCallbackEvent callbackEvent){

    log.debug("TieEngine callback, status={}, traceId={}", callbackEvent.getState(), RequestContext.get().getTraceId());
    // Only ERROR skips the callbacks; any other state still runs them, although the count message
    // below additionally requires SUCCESS.
    boolean isCallbackExecuteFlag = callbackEvent.getState() != TieState.ERROR;
    if (isCallbackExecuteFlag) {
      if (WTCCollections.isNotEmpty(terminatedCallbackList)) {
        log.debug("TieEngine callback Lists {}", terminatedCallbackList.stream().map(i -> i.getClass().getName()).collect(Collectors.toList()));
        try (Span callbackSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_CALLBACK.loadKDString())) {
          for (TieEngineCompletedCallback terminatedCallback : terminatedCallbackList) {
            final String callbackTag = terminatedCallback.getClass().getName();
            log.debug("TieEngine callback try to call {}", callbackTag);
            // Each callback is wrapped in its own try, so an exception from one is logged and the
            // loop moves on to the next.
            try (Span callbackTagSpan = TaskTracer.newSpan(callbackTag)) {
              terminatedCallback.completedCallback(callbackEvent);
            } catch (Exception e) {
              /* 一条回调执行失败不影响其他的回调执行 */
              log.warn("TieEngine callback[{}] error", callbackTag, e);
            }
          }
        }
      }
    }

    // Runs even when the callbacks were skipped, because the method applies its own SUCCESS check.
    sendMsgToDealCountMsg(callbackEvent);

    // Done last, after callbacks and publishing, so the sub-task's concurrency-control entry stays
    // in place while its follow-up work runs.
    TaskConcurrencyCtrlHelper.getInstance().deleteBySubTaskIds(TaskCategoryEnum.WTTE_TIE.getCode(), Collections.singletonList(callbackEvent.getSubTaskId()));
  }

  /**
   * 推送统计任务消息
   * @param callbackEvent 计算结束事件
   */
  private void sendMsgToDealCountMsg(TieEngineCallbackEvent callbackEvent) {
    // Any exception here is logged and swallowed, including one from an empty subject list, so
    // publishing never prevents the concurrency cleanup in completedCallback.
    try {
      if (callbackEvent.getState() != TieState.SUCCESS) {
        return;
      }
      CountMsgObject msgObject = new CountMsgObject();
      msgObject.setTaskId(callbackEvent.getTaskId());
      msgObject.setSubTaskId(callbackEvent.getSubTaskId());
      msgObject.setVersionId(callbackEvent.getRequest().getVersion());
      Tuple<LocalDate, LocalDate> attSubjectMaxRange = getAttSubjectMaxRange(callbackEvent.getEngine().getAttSubjects());
      msgObject.setStartDate(WTCDateUtils.toDate(attSubjectMaxRange.getKey()));
      msgObject.setEndDate(WTCDateUtils.toDate(attSubjectMaxRange.getValue()));
      CountMsgProducer.publish(msgObject);
    }catch (Exception ex){
      log.warn("sendMsgToDealCountMsg error", ex);
    }
  }

  /**
   * Requires a non-empty list with non-null dates. For example, subjects spanning day 5 to day 20
   * and day 1 to day 12 give the tuple (day 1, day 20).
   */
  private Tuple<LocalDate, LocalDate> getAttSubjectMaxRange(List<AttSubject> attSubjects) {
    // Seeded from the first subject; the loop revisits it, which leaves both bounds unchanged.
    LocalDate minStartDate = attSubjects.get(0).getStartDate();
    LocalDate maxEndDate = attSubjects.get(0).getEndDate();
    for (AttSubject attSubject : attSubjects) {
      LocalDate sd = attSubject.getStartDate();
      minStartDate = sd.isBefore(minStartDate) ? sd : minStartDate;
      LocalDate ed = attSubject.getEndDate();
      maxEndDate = ed.isAfter(maxEndDate) ? ed : maxEndDate;
    }
    return new Tuple<>(minStartDate, maxEndDate);
  }
}
