/*
 * Accepts accounting requests, checks their required fields, and loads the sub-task. The engine
 * starts with the DEFAULT configuration only after the sub-task has been moved to RUNNING.
 * Asynchronous and synchronous submission differ only in which TieEngineServiceSupport call runs.
 * Termination by sub-task or by whole task is delegated straight to TieEngineServiceSupport.
 */
package kd.wtc.wtes.business.engine;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.common.util.Assert;

/**
 * @description 引擎服务
 */

public class TieEngineServiceImpl implements TieEngineService {
    private final static Log log = LogFactory.getLog(TieEngineServiceImpl.class);

    public boolean isTerminate(WTCSubTaskStatus subTaskStatus) {
        return WTCSubTaskStatus.TERMINATED == subTaskStatus;
    }

    private boolean isRunnable(WTCSubTaskStatus subTaskStatus) {
        // Only NEW and DISPATCHED sub-tasks may start. For example, a RUNNING or finished sub-task
        // is not runnable and ends in the exception below.
        return (WTCSubTaskStatus.NEW == subTaskStatus || WTCSubTaskStatus.DISPATCHED == subTaskStatus);
    }

    @Override
    public void submitTieRequest(TieRequestStd request) {
        submitRequest(request, false);
    }

    @Override
    public void terminateEngineBySubTaskId(long taskId, long subTaskId) {
        TieEngineServiceSupport.terminate(taskId, subTaskId);
    }

    @Override
    public void terminateEnginesByTaskId(long taskId) {
        TieEngineServiceSupport.terminate(taskId);
    }

    @Override
    public void submitSyncTieRequest(TieRequestStd tieRequestStd) {
        submitRequest(tieRequestStd, true);
    }

    /**
     * Order matters: the request is validated first, then the sub-task status is checked and moved
     * to RUNNING, and only then is the engine submitted, so a rejected request never reaches the
     * engine.
     */
    private void submitRequest(TieRequestStd request, boolean syncFlag) {

        //请求入参校验
        Assert.nonNull(request.getEndDate(), "tieRequest.getEndDate");
        Assert.isTrue(WTCCollections.isNotEmpty(request.getAttPlainSubjects())
                , "attPlainSubjects could not be null or empty");
        Assert.nonNull(request.getVersion(), "tieRequest.getVersion");

        //查询子任务，可运行时置为运行中状态
        WTCCalSubTaskEntity queryWtcCalSubTaskEntity = WTCTaskServiceHelper.loadSubTaskById("wtte_tie", request.getSubTaskId());
        if (queryWtcCalSubTaskEntity == null) {
            throw new WTCBizException("Task could not found:" + request.getTaskId());
        }
        WTCSubTaskStatus subTaskStatus = queryWtcCalSubTaskEntity.getSubTaskStatus();
        log.info("TieEngine main task status={}, traceId={},version={}",
                subTaskStatus, RequestContext.get().getTraceId(), request.getVersion());

        if (isRunnable(subTaskStatus)) {
            boolean transSucceed = WTCTaskServiceHelper.transferToSpecialStateSub(request.getSubTaskId(),
                    request.getTaskId(), WTCSubTaskStatus.RUNNING, "wtte_tie");

            // If the status transfer reports failure, the request is only logged and dropped,
            // without an exception and without starting the engine.
            if (transSucceed) {
                if (syncFlag) {
                    TieEngineServiceSupport.submitSync(TieEngineConfigs.DEFAULT, request);
                } else {
                    TieEngineServiceSupport.submit(TieEngineConfigs.DEFAULT, request);
                }
                log.info("TieEngine submit task, subTaskId={}, traceId={},version={}",
                        request.getSubTaskId(), RequestContext.get().getTraceId(), request.getVersion());
            } else {
                log.info("TieEngine set sub task to RUNNING state failed, state={},subTaskId={}, traceId={},version={}",
                        queryWtcCalSubTaskEntity.getSubTaskStatus(),
                        request.getSubTaskId(), RequestContext.get().getTraceId(), request.getVersion());
            }
        } else if (isTerminate(subTaskStatus)) {
            //用户终止计算
            WTCTaskServiceHelper.transferToSpecialStateSub(
                    request.getSubTaskId(), request.getTaskId(), WTCSubTaskStatus.TERMINATED, "wtte_tie");
        } else {
            // Every status that is neither runnable nor terminated, for example RUNNING, is
            // rejected here.
            throw new WTCBizException("Task status illegal:" + subTaskStatus);
        }
    }
}
