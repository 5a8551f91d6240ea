/*
 * Base for quota runners that drives a fixed lifecycle on the thread that calls run: beforeRun,
 * then INIT with init and validate, then RUNNING with beforeDoRun, doRun and doRunAfter, then
 * SUCCESS, with afterRun last in every case. Before each state step, checkInterrupt aborts if the
 * thread was interrupted or terminate() set TERMINATING. The state is shared with other threads,
 * and syncChange only lets it move forward. Each accepted move is reported to the subclass through
 * stateChanged(old, new). Each kind of failure maps to a final state, a stored exceptionStr and an
 * ERROR alarm.
 */
package kd.wtc.wtes.business.quota;

import java.util.concurrent.CancellationException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 〈定额执行器基类〉
 *
 */
public abstract class AbstractQuotaRunner implements QuotaStateful, QuotaTerminable, Runnable, QuotaAlarm {

    /**
     * Alarm messages keep at most this many characters of the exception message.
     */
    private static final int MAX_EXPORT_SIZE = 150;
    /**
     * The frame loop appends a frame and then breaks once the index exceeds this value, so at most
     * 22 frames (indexes 0 to 21) reach exceptionStr.
     */
    private static final int MAX_EXPORT_LINE = 20;

    /**
     * The field is volatile so that getState and checkInterrupt on other threads see the latest
     * value. Every write goes through syncChange under stateChangeMonitor.
     */
    private volatile QuotaState state = QuotaState.NEW;
    private final Object stateChangeMonitor = new Object();
    protected final Log log = LogFactory.getLog(AbstractQuotaRunner.class);
    /**
     * Filled by setReportExceptionStr with a prefix followed by either the message or the trace
     * text.
     */
    protected String exceptionStr;
    private RequestContext requestContext;

    /**
     * 必须返回一个定额请求对象
     *
     * @return 定额请求对象
     */
    public abstract QuotaRequest getQuotaRequest();

    @Override
    public void run() {
        // The stored context is installed on the running thread, so platform calls made inside the
        // hooks run under the same request.
        if (requestContext != null) {
            RequestContext.copyAndSet(requestContext);
        }
        // Registers a handler on the current thread that moves the state to ERROR for throwables
        // that escape run. These include Errors, which the catch (Exception) clause below does not
        // catch.
        caughtException();
        try {
            beforeRun();

            // Each phase is entered only after checkInterrupt passes, so a runner marked
            // TERMINATING stops at the next phase boundary.
            checkAndSetState(QuotaState.INIT);
            init();
            validate();

            checkAndSetState(QuotaState.RUNNING);
            beforeDoRun();
            doRun();
            doRunAfter();

            checkAndSetState(QuotaState.SUCCESS);
        } catch (QuotaInterruptingException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("系统主动检测到终止:", "AbstractQuotaRunner_0", "wtc-wtes-business", new Object[0]), e, true);
            stateChanged(QuotaState.TERMINATED);
        } catch (InterruptedException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("线程检查中断被终止:", "AbstractQuotaRunner_1", "wtc-wtes-business", new Object[0]), e, false);
            // Passing through TERMINATING first lets the subclass see both transitions. Only the
            // message goes into exceptionStr, without the stack trace.
            stateChanged(QuotaState.TERMINATING);
            stateChanged(QuotaState.TERMINATED);
        } catch (java.util.concurrent.CancellationException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("任务检查中断被取消:", "AbstractQuotaRunner_2", "wtc-wtes-business", new Object[0]), e, false);
            // A cancelled task goes straight to TERMINATED and keeps only the exception message.
            stateChanged(QuotaState.TERMINATED);
        } catch (WtesBizException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("任务发生错误终止:", "AbstractQuotaRunner_5", "wtc-wtes-business", new Object[0]), e, true);
            stateChanged(QuotaState.ERROR);
        } catch (QuotaException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("定额核算报错，请联系运维人员。", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true, true);
            stateChanged(QuotaState.ERROR);
        } catch (KDException e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true, true);
            stateChanged(QuotaState.ERROR);
        } catch (Exception e) {
            log.warn("QuotaEngine_error", e);
            setReportExceptionStr(ResManager.loadKDString("定额核算报错，请联系运维人员。", "AbstractQuotaRunner_3", "wtc-wtes-business", new Object[0]), e, true, true);
            stateChanged(QuotaState.ERROR);
        } finally {
            try {
                // Failures in afterRun are only logged, so they cannot replace the final state
                // already reached.
                afterRun();
            } catch (Exception e) {
                log.warn("QuotaEngine after run error", e);
            }
        }
    }

    /**
     * 检查中断且更改自身状态
     *
     * @param state 状态
     * @throws QuotaInterruptingException 定额终止异常
     * @throws InterruptedException       线程中断异常
     */
    private void checkAndSetState(QuotaState state) throws QuotaInterruptingException, InterruptedException {
        checkInterrupt();
        stateChanged(state);
    }

    /**
     * 第一个执行
     *
     * @throws QuotaException 定额异常
     * @throws InterruptedException 停止异常
     */
    protected void beforeRun() throws QuotaException, InterruptedException {
    }

    /**
     * 初始化工作
     *
     * @throws QuotaException 定额异常
     * @throws InterruptedException 停止异常
     */
    protected void init() throws QuotaException, InterruptedException {
    }

    /**
 * 运行
 *
 * @throws QuotaException       定额异常
 * @throws InterruptedException 停止异常
 */
    protected abstract void doRun() throws QuotaException, InterruptedException;

    /**
     * 结束后
     */
    protected void afterRun() {
    }

    /**
     * 参数校验
     */
    protected void validate() throws WtesException {
    }

    /**
     * 状态改变后(oldState会被设置为newState)
     *
     * @param oldState 改变前的状态
     * @param newState 改变后的状态
     */
    protected abstract void stateChanged(QuotaState oldState, QuotaState newState);

    /**
     * 获取当前的状态
     *
     * @return 获取定额运行器当前的状态
     */
    @Override
    public QuotaState getState() {
        return state;
    }

    /**
     * 终止自己
     */
    @Override
    public void terminate() {
        // Only marks the state. Running work stops when it next reaches checkInterrupt, and the
        // call has no effect once the state is already TERMINATED, ERROR or SUCCESS.
        stateChanged(QuotaState.TERMINATING);
    }

    /**
     * 状态改变后(oldState会被设置为state)
     *
     * @param state 当前状态
     */
    private void stateChanged(QuotaState state) {
        QuotaState oldState = syncChange(state);
        // 返回的oldState为null的场景是：
        // 1.新的状态已经处于旧状态之前 2.旧状态已是成功状态
        if (oldState != null) {
            stateChanged(oldState, state);
        }
    }

    protected abstract String getRunnerTag();

    /**
     * Compare-and-set under the monitor: returns the previous state when the move is accepted, or
     * null otherwise. RUNNING to TERMINATING is accepted and returns RUNNING, whereas SUCCESS to
     * TERMINATING is rejected because 8 is not greater than 16.
     */
    private QuotaState syncChange(QuotaState state) {
        synchronized (stateChangeMonitor) {
            if (state.isAfter(this.state)) {
                // 旧状态
                QuotaState oldState = this.state;
                // 转换成新状态
                this.state = state;
                return oldState;
            }
            return null;
        }
    }

    /**
     * Subclasses can call this inside doRun to stop between units of work. isInterrupted reads the
     * flag without clearing it.
     */
    protected final void checkInterrupt() throws QuotaInterruptingException, InterruptedException {
        if (java.lang.Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (QuotaState.TERMINATING == this.state) {
            throw new QuotaInterruptingException();
        }
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * Builds "message:" followed by the frames joined without separators. A null exception gives
     * an empty string.
     */
    private String getStackTraceMessage(Throwable exception) {
        if (exception == null) {
            return "";
        }
        log.warn("AbstractQuotaRunner.run error message:", exception);
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(exception.getMessage());
        sb.append(':');
        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                if(i>MAX_EXPORT_LINE){
                    break;
                }
            }
        }
        return sb.toString();
    }

    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag) {
        setReportExceptionStr(preMark, exception, stackFlag, true);
    }

    /**
     * stackFlag chooses between trace text and message for exceptionStr. alarmException chooses
     * whether the alarm also carries the message trimmed by getAlarmMessage.
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag, boolean alarmException) {
        log.warn(preMark, exception);
        String exceptionRemark;
        if (stackFlag) {
            exceptionRemark = getStackTraceMessage(exception);
        } else {
            exceptionRemark = exception.getMessage();
        }
        exceptionStr = preMark + exceptionRemark;

        if (alarmException) {
            alarm(QuotaMsgLevel.ERROR, getAlarmMessage(preMark, exception));
        } else {
            alarm(QuotaMsgLevel.ERROR, preMark);
        }
    }

    private String getAlarmMessage(String preMark, Throwable exception) {
        if (exception == null) {
            return preMark;
        }
        // A 400-character message keeps its first 150 characters, while a null message adds
        // nothing after the prefix.
        return preMark + (null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(MAX_EXPORT_SIZE, exception.getMessage().length())) : "");
    }

    private void caughtException() {
        java.lang.Thread.currentThread().setUncaughtExceptionHandler((t, throwable) -> {
            log.warn("[QUOTA] InstanceId: %s, QuotaEngineTag: %s error", Instance.getInstanceId(), getRunnerTag(), throwable);
            try {
                stateChanged(QuotaState.ERROR);
            } catch (Exception e) {
                // A failure while setting ERROR is only logged, so the handler itself never
                // throws.
                log.warn("[QUOTA] InstanceId: %s, QuotaEngineTag: %s, state could not changed to error", Instance.getInstanceId(), getRunnerTag(), e);
            }
        });
    }

    /**
     * Called after doRun while still in RUNNING, before SUCCESS is set.
     */
    protected abstract void doRunAfter();

    /**
     * Called after the RUNNING state is set and before doRun.
     */
    protected abstract void beforeDoRun();

}
