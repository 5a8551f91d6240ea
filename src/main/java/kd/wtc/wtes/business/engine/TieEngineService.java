package kd.wtc.wtes.business.engine;

import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * @description 引擎服务
 */
public interface TieEngineService {

    /**
     * 提交计算任务
     *
     * @param tieRequestStd 核算请求信息
     */
    void submitTieRequest(TieRequestStd tieRequestStd);

    /**
     * 终止计算
     *
     * @param taskId    主任务Id
     * @param subTaskId 子任务ID
     */
    void terminateEngineBySubTaskId(long taskId, long subTaskId);

    /**
     * 终止整个计算
     *
     * @param taskId 主任务Id
     */
    void terminateEnginesByTaskId(long taskId);

    /**
     * 同步代码执行核算
     *
     * @param tieRequestStd 核算请求信息
     */
    void submitSyncTieRequest(TieRequestStd tieRequestStd);
}
