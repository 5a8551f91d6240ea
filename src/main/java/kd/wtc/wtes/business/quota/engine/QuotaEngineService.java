package kd.wtc.wtes.business.quota.engine;

import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * 定额引擎服务
 */
public interface QuotaEngineService {

    /**
     * 提交计算请求
     *
     * @param request 计算请求描述
     */
    void submitQuotaRequest(QuotaRequestStd request);

    /**
     * 中断子任务
     *
     * @param taskId    主任务id
     * @param subTaskId 子任务id
     */
    void terminateEngineBySubTaskId(long taskId, long subTaskId);

    /**
     * 中断主任务所属子任务
     *
     * @param taskId 主任务id
     */
    void terminateEnginesByTaskId(long taskId);

    void submitSyncQuotaRequest(QuotaRequestStd request);
}
