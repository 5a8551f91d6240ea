/*
 * Runs one calculation task through a fixed lifecycle and maps every way it can end to a final
 * state, an error text and an alarm. `run()` installs the saved request context and an
 * uncaught-exception handler. It then calls the hooks in order (`beforeRun`, `init`, `validate`,
 * `beforeDoRun`, `doRun`, `doRunAfter`), moving the state NEW, INIT, RUNNING, SUCCESS, and
 * `afterRun` always runs last. State moves only forward under a monitor, and each real move is
 * reported to the subclass's two-argument `stateChanged`. `terminate()` from another thread only
 * marks TERMINATING, and the worker stops at its next interrupt check. Helpers wrap cleanup and
 * configured completion callbacks in tracing spans.
 */
package kd.wtc.wtes.business.core;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtes.business.core.engine.AbstractTieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * hr-wtc-wtes
 * RULE执行器抽象类
 */
public abstract class AbstractTieRunner implements TieStateful, TieTerminable, Runnable, TieAlarm {
    private static final int MAX_EXPORT_SIZE = 150;
    private static final int MAX_EXPORT_LINE = 20;
    /**
     * Written only inside `syncChange` under the monitor, but read without it by `getState` and
     * `checkInterrupt`, hence volatile.
     */
    private volatile TieState state = TieState.NEW;
    private final Object stateChangeMonitor = new Object();
    protected final Log log = TieLogFactory.getLog(getClass());
    /**
     * Set from the caught exception as prefix plus detail, either the message or a stack text, for
     * subclasses to report.
     */
    protected String exceptionStr;
    /**
     * Captured on the submitting side and copied onto the worker thread at the start of `run`, so
     * context-dependent calls see the caller's context.
     */
    private RequestContext requestContext;

    public abstract TieRequest getTieRequest();

    /**
     * Returns null unless a subclass supplies a task description.
     */
    public TaskDesc getTaskDesc(TieRequest request) {
        return null;
    }

    /**
     * Applies to the current worker thread: an exception escaping `run` is logged and the state is
     * pushed to ERROR, and a failure of that change is only logged.
     */
    private void caughtException() {
        Thread.currentThread().setUncaughtExceptionHandler((t, throwable) -> {
            this.log.warn("[TIE] InstanceId: %s, TieEngineTag: %s error", Instance.getInstanceId(), this.getRunnerTag(), throwable);

            try {
                this.stateChanged(TieState.ERROR);
            } catch (Exception e) {
                this.log.warn("[TIE] InstanceId: %s, TieEngineTag: %s, state could not changed to error", Instance.getInstanceId(), this.getRunnerTag(), e);
            }

        });
    }

    /**
     * Logs a progress marker only for engine subclasses. The prefix is version followed by subtask
     * id, so version "v1" and subtask 7 give "v17", and with no version it is just the subtask id.
     */
    private void logStep(String step) {
        if (this instanceof AbstractTieEngine) {
            String version = "";
            if (this.getTieRequest() != null && this.getTieRequest().getVersion() != null) {
                version = this.getTieRequest().getVersion();
            }

            if (this.getTieRequest() != null) {
                version = version + this.getTieRequest().getSubTaskId();
            }

            this.log.warn("engine.run, {} p{} {}", new Object[]{version, step, WTCDateUtils.date2Str(new Date(), "HH:mm:ss")});
        }

    }

    public void run() {
        if (this.requestContext != null) {
            RequestContext.copyAndSet(this.requestContext);
        }

        this.caughtException();

        try {
            this.beforeRun();
            this.logStep("1");
            // Each check-and-set first tests for interruption, so a `terminate()` that arrives
            // during a hook ends the run at the next phase boundary rather than midway.
            this.checkAndSetState(TieState.INIT);
            this.logStep("2");
            this.init();
            this.logStep("3");
            this.validate();
            this.logStep("4");
            this.checkAndSetState(TieState.RUNNING);
            this.logStep("5");
            this.beforeDoRun();
            this.logStep("6");
            this.doRun();
            this.logStep("7");
            this.doRunAfter();
            this.logStep("8");
            this.checkAndSetState(TieState.SUCCESS);
            this.logStep("9");
        } catch (TieInterruptingException e) {
            this.setReportExceptionStr(ResManager.loadKDString("系统主动检测到终止：", "AbstractTieRunner_0", "wtc-wtes-business", new Object[0]), e, true);
            // A self-detected stop (state was TERMINATING) goes straight to TERMINATED.
            this.stateChanged(TieState.TERMINATED);
        } catch (InterruptedException e) {
            this.setReportExceptionStr(ResManager.loadKDString("线程检查中断被终止：", "AbstractTieRunner_1", "wtc-wtes-business", new Object[0]), e, false);
            // A thread interrupt never went through `terminate()`, so TERMINATING is set first and
            // listeners see the same two-step ending as a requested stop.
            this.stateChanged(TieState.TERMINATING);
            this.stateChanged(TieState.TERMINATED);
        } catch (CancellationException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务检查中断被取消：", "AbstractTieRunner_2", "wtc-wtes-business", new Object[0]), e, false);
            this.stateChanged(TieState.TERMINATED);
        } catch (WtesBizException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务发生错误终止：", "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]), e, true, true, false);
            this.stateChanged(TieState.ERROR);
        } catch (WtesException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务发生错误终止：", "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]), e, true, true, false);
            this.stateChanged(TieState.ERROR);
        } catch (TieException e) {
            this.log.warn("AbstractTieRunner error:TieException", e);
            // The alarm is built from the cause, not the wrapper; with no cause the stack text is
            // empty and only the prefix is alarmed.
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e.getCause(), true, false, false);
            this.stateChanged(TieState.ERROR);
        } catch (KDException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e, true, false, false);
            this.stateChanged(TieState.ERROR);
        } catch (Exception e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e, true, false, false);
            this.stateChanged(TieState.ERROR);
        } finally {
            // Runs on success and on every failure; an error here is logged and swallowed so it
            // cannot mask the final state already set.
            try {
                this.logStep("10");
                this.afterRun();
                this.logStep("11");
            } catch (Exception e) {
                this.log.warn("TieEngine after run error", e);
            }

        }

    }

    protected abstract void doRunAfter();

    /**
     * The interrupt check must come first, otherwise a pending stop would be overwritten by the
     * next normal state.
     */
    private void checkAndSetState(TieState state) throws TieInterruptingException, InterruptedException {
        this.checkInterrupt();
        this.stateChanged(state);
    }

    protected void beforeRun() throws TieException, InterruptedException {
    }

    protected void init() throws TieException, InterruptedException {
    }

    protected abstract void beforeDoRun();

    protected abstract void doRun() throws TieException, InterruptedException;

    protected void afterRun() {
    }

    protected void validate() throws WtesException {
    }

    /**
     * Does not interrupt the thread; a state already past TERMINATING, such as SUCCESS, is left
     * unchanged by `syncChange`.
     */
    public void terminate() {
        this.stateChanged(TieState.TERMINATING);
    }

    public TieState getState() {
        return this.state;
    }

    /**
     * The subclass callback fires only when the state really moved, and it runs outside the
     * monitor.
     */
    private void stateChanged(TieState state) {
        TieState oldState = this.syncChange(state);
        if (oldState != null) {
            this.stateChanged(oldState, state);
        }

    }

    protected abstract String getRunnerTag();

    /**
     * Keeps the state monotonic by ordering: a state not after the current one is ignored and null
     * is returned, so duplicate or late transitions are dropped.
     */
    private TieState syncChange(TieState state) {
        synchronized (this.stateChangeMonitor) {
            if (state.isAfter(this.state)) {
                TieState oldState = this.state;
                this.state = state;
                return oldState;
            } else {
                return null;
            }
        }
    }

    protected abstract void stateChanged(TieState oldState, TieState newState);

    /**
     * A thread interrupt takes precedence over a requested stop; `isInterrupted` leaves the flag
     * set for later checks.
     */
    protected final void checkInterrupt() throws TieInterruptingException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        } else if (TieState.TERMINATING == this.state) {
            throw new TieInterruptingException();
        }
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return this.requestContext;
    }

    /**
     * Builds message, colon, then stack frames concatenated with no separator. Appending happens
     * before the `i > 20` test, so at most 22 frames (indices 0 to 21) are kept; a null exception
     * gives "".
     */
    private String getStackTraceMessage(Throwable exception) {
        if (exception == null) {
            return "";
        } else {
            this.log.warn("AbstractTieRunner.run error message:", exception);
            StackTraceElement[] traceArray = exception.getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append(exception.getMessage());
            sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
            if (null != traceArray) {
                for (int i = 0; i < traceArray.length; ++i) {
                    sb.append(traceArray[i]);
                    if (i > 20) {
                        break;
                    }
                }
            }

            return sb.toString();
        }
    }

    /**
     * The short form alarms with the prefix plus the message.
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag) {
        this.setReportExceptionStr(preMark, exception, stackFlag, true, true);
    }

    /**
     * Three alarm choices: with `alarmException` false only the prefix is sent; with it true and
     * `preMarkException` true the prefix plus the first 150 message characters; otherwise the
     * message text after its first colon.
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag, boolean alarmException, boolean preMarkException) {
        this.log.warn(preMark, exception);
        String exceptionRemark;
        if (stackFlag) {
            exceptionRemark = this.getStackTraceMessage(exception);
        } else {
            exceptionRemark = exception.getMessage();
        }

        this.exceptionStr = preMark + exceptionRemark;
        if (alarmException) {
            if (preMarkException) {
                this.alarm(TieMsgLevel.ERROR, this.getAlarmMessage(preMark, exception));
            } else {
                this.alarm(TieMsgLevel.ERROR, this.getExceptSubMsesage(exception));
            }
        } else {
            this.alarm(TieMsgLevel.ERROR, preMark);
        }

    }

    /**
     * Cuts the message to 150 characters, then drops everything up to the first colon symbol. For
     * "E1:bad" with ':' as the symbol it returns "bad"; with no colon or a trailing colon the cut
     * text is returned whole, and a null message gives "".
     */
    private String getExceptSubMsesage(Throwable exception) {
        if (exception == null) {
            return null;
        } else {
            String errMsg = null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(150, exception.getMessage().length())) : "";
            String splite = WTCSymbolMultiLanguageUtil.getColonSymbol();
            if (!HRStringUtils.isEmpty(errMsg)) {
                int index = errMsg.indexOf(splite);
                int startIndex = index + 1;
                return index >= 0 && errMsg.length() > startIndex ? errMsg.substring(startIndex) : errMsg;
            } else {
                return errMsg;
            }
        }
    }

    /**
     * For a 300-character message, the prefix is followed by its first 150 characters; a null
     * exception yields the prefix alone.
     */
    private String getAlarmMessage(String preMark, Throwable exception) {
        return exception == null ? preMark : preMark + (null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(150, exception.getMessage().length())) : "");
    }

    /**
     * The span is closed whether or not cleanup throws; a close failure is attached as suppressed
     * to the cleanup error rather than replacing it.
     */
    protected void doCalDataClean(List<AttSubject> attSubjects, String version) {
        Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString());
        Throwable primaryError = null;

        try {
            DataPackageStoreManager.getInstance().doCalDataClean(attSubjects, version);
        } catch (Throwable e) {
            primaryError = e;
            throw e;
        } finally {
            if (doRunAfterSpan != null) {
                if (primaryError != null) {
                    try {
                        doRunAfterSpan.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    doRunAfterSpan.close();
                }
            }

        }

    }

    /**
     * Callbacks run in configured order, each inside its own span nested in the outer one. The
     * first one that throws stops the rest and propagates after both spans are closed.
     */
    protected void doCalFinishAfterProcess(TieEngineCallbackEvent callbackEvent) {
        List<ICalFinishAfterProcessService> callbackList = this.getCalFinishAfterProcessServiceList();
        if (WTCCollections.isNotEmpty(callbackList)) {
            Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_DO_RUN_AFTER.loadKDString());
            Throwable primaryError = null;

            try {
                Iterator<ICalFinishAfterProcessService> iterator = callbackList.iterator();

                while(iterator.hasNext()) {
                    ICalFinishAfterProcessService callBackService = iterator.next();
                    String callbackTag = callBackService.getClass().getName();
                    this.log.debug("TieEngine_doCalFinishCallBack_try_to_call_{}", callbackTag);
                    Span callbackTagSpan = TaskTracer.newSpan(callbackTag);
                    Throwable callbackError = null;

                    try {
                        callBackService.completedCallback(callbackEvent);
                    } catch (Throwable e) {
                        callbackError = e;
                        throw e;
                    } finally {
                        if (callbackTagSpan != null) {
                            if (callbackError != null) {
                                try {
                                    callbackTagSpan.close();
                                } catch (Throwable closeError) {
                                    callbackError.addSuppressed(closeError);
                                }
                            } else {
                                callbackTagSpan.close();
                            }
                        }

                    }
                }
            } catch (Throwable e) {
                primaryError = e;
                throw e;
            } finally {
                if (doRunAfterSpan != null) {
                    if (primaryError != null) {
                        try {
                            doRunAfterSpan.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        doRunAfterSpan.close();
                    }
                }

            }
        }

    }

    private List<ICalFinishAfterProcessService> getCalFinishAfterProcessServiceList() {
        // The parameter holds bean names; when absent no callbacks run, and the value is assumed
        // to be a list of strings.
        Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.cal.finish.callBackList");
        if (initialises == null) {
            return Collections.emptyList();
        } else {
            List<String> initializerList = (List)initialises;
            return (List)initializerList.stream().map((initializerBeanName) -> {
                // Each name is resolved to a bean of the callback interface, so a wrong name fails
                // here, before any callback runs.
                return (ICalFinishAfterProcessService)WTCAppContextHelper.getBean(initializerBeanName, ICalFinishAfterProcessService.class);
            }).collect(Collectors.toList());
        }
    }
}
