/*
 * Checks a quota calculation request, looks up the persisted state of its sub-task, and passes
 * runnable requests to QuotaEngineServiceSupport, either on a pooled thread or on the caller's
 * thread. Both submit entry points share submitRequest and differ only in the sync flag. The
 * terminate entry points delegate straight to the support class, which cancels the futures
 * recorded by asynchronous submits. Before any engine is built, the sub-task is moved to RUNNING
 * through WTCTaskServiceHelper, and an engine is built only when that transition reports success.
 */
package kd.wtc.wtes.business.quota.engine;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.common.util.Assert;

public class QuotaEngineServiceImpl implements QuotaEngineService {
    private static final Log log = LogFactory.getLog(QuotaEngineServiceImpl.class);

    public boolean isTerminate(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.TERMINATED;
    }

    /**
     * NEW and DISPATCHED are the only states from which an engine may be started.
     */
    private boolean isRunnable(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.NEW || subTaskStatus == WTCSubTaskStatus.DISPATCHED;
    }

    @Override
    public void submitQuotaRequest(QuotaRequestStd request) {

        submitRequest(request, false);
    }

    @Override
    public void terminateEngineBySubTaskId(long taskId, long subTaskId) {

        QuotaEngineServiceSupport.terminate(taskId, subTaskId);
    }

    @Override
    public void terminateEnginesByTaskId(long taskId) {

        QuotaEngineServiceSupport.terminate(taskId);
    }

    /**
     * Runs the whole calculation on the calling thread, so the call returns only after the engine
     * finishes.
     */
    @Override
    public void submitSyncQuotaRequest(QuotaRequestStd request) {

        submitRequest(request, true);
    }

    private void submitRequest(QuotaRequestStd request, boolean syncFlag) {
        // The end date, a non-empty subject list and the version are checked before any task
        // lookup, so a bad request fails without touching sub-task state.
        Assert.nonNull(request.getEndDate(), "tieRequest.getEndDate");
        Assert.isTrue(WTCCollections.isNotEmpty(request.getAttPlainSubjects()), "attPlainSubjects could not be null or empty");
        Assert.nonNull(request.getVersion(), "tieRequest.getVersion");
        // The sub-task is loaded by subTaskId under the entity "wtte_qttie"; a missing record ends
        // the call with WTCBizException.
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById(
                "wtte_qttie", request.getSubTaskId());
        if (wtcCalSubTaskEntity == null) {
            throw new WTCBizException("Task could not found:" + request.getTaskId());
        }
        WTCSubTaskStatus subTaskStatus = wtcCalSubTaskEntity.getSubTaskStatus();
        log.debug("QuotaEngine main task status={}, traceId={},version={}",
                subTaskStatus, RequestContext.get().getTraceId(), request.getVersion());
        if (isRunnable(subTaskStatus)) {
            boolean transSucceed = WTCTaskServiceHelper.transferToSpecialStateSub(
                    request.getSubTaskId(), request.getTaskId(), WTCSubTaskStatus.RUNNING
                    , "wtte_qttie");
            // A failed transition to RUNNING is only logged: nothing is submitted and no exception
            // reaches the caller.
            if (transSucceed) {
                if (syncFlag) {
                    QuotaEngineServiceSupport.submitSync(QuotaEngineConfigImpl.DEFAULT, request);
                } else {
                    QuotaEngineServiceSupport.submit(QuotaEngineConfigImpl.DEFAULT, request);
                }
                log.debug("QuotaEngine submit task, subTaskId={}, traceId={},version={}",
                        request.getSubTaskId(), RequestContext.get().getTraceId(), request.getVersion());
            } else {
                log.debug("QuotaEngine set sub task to RUNNING state failed, state={},subTaskId={}, traceId={},version={}",
                        wtcCalSubTaskEntity.getSubTaskStatus(), request.getSubTaskId(), RequestContext.get().getTraceId(), request.getVersion());
            }
        } else if (isTerminate(subTaskStatus)) {
            // A sub-task that is already TERMINATED is written as TERMINATED again, and no engine
            // is built.
            WTCTaskServiceHelper.transferToSpecialStateSub(
                    request.getSubTaskId(), request.getTaskId(), WTCSubTaskStatus.TERMINATED
                    , "wtte_qttie");
        } else {
            // Any other state, for example a sub-task already RUNNING, is rejected.
            throw new WTCBizException("Task status illegal:" + subTaskStatus);
        }
    }
}
