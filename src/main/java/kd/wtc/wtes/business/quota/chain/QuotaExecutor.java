/*
 * Contract for quota executors at each level of a chain. execute() performs the work and records
 * failures as a status rather than throwing. Afterwards callers read the status, result nodes,
 * messages and executor variables. The is* helpers only interpret getResultStatus(), so before a
 * result is ready only isUnknown() holds. Messages may be appended during execution, and
 * getQuotaMessages() may return null.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.common.lang.Nullable;

/**
 * 额度计算执行器，由执行器本身决定如何执行，建议使用{@link QuotaRequest}驱动执行。
 *
 * @see QuotaRequest
 */
public interface QuotaExecutor<T extends IQuotaDataNode<T>> {

    /**
     * 获取执行者标志
     *
     * @return 执行者标志
     */
    String getExecutorTag();

    /**
     * 执行逻辑
     * 1.执行出现异常时，禁止抛出异常，请根据实际需求封装执行错误信息/并转为合适当前层的执行状态
     * 2.创建的变量，若执行器生命周期没有结束，删除变量时应采用先清空再删除
     * 3.执行器的执行结果，无论是成功或失败，可支持外层获取
     *
     * @see QuotaExecutor#getExecutorVariable()
     */
    void execute();

    /**
     * 获取执行器元组，应在执行成功后使用，执行器在创建变量后不再变更变量的元组，
     * 若变量在执行器内被循环使用，此时应创建新的变量，避免抢夺原变量的操作。
     *
     * @return 执行者元组
     */
    Map<String, Object> getExecutorVariable();

    /**
     * 获取执行结果，仅当阶段执行完毕后才能调用，故此时应无产生中任一结果步骤
     *
     * @return 累积全局的执行结果
     */
    List<T> getResultDataNodes();

    /**
     * 获取执行结果状态，若未就绪，返回{@link TieStatus#UNKNOWN}，即结果未知
     *
     * @return 执行结果状态
     */
    TieStatus getResultStatus();

    /**
     * Each is* helper compares with == against a single TieStatus constant, so at most one is
     * true, and a null status makes all four false.
     */
    default boolean isSuccess() {
        return getResultStatus() == TieStatus.SUCCESS;
    }

    default boolean isError() {
        return getResultStatus() == TieStatus.ERROR;
    }

    default boolean isExclusion() {
        return getResultStatus() == TieStatus.EXCLUSION;
    }

    default boolean isUnknown() {
        return getResultStatus() == TieStatus.UNKNOWN;
    }

    /**
     * 获取执行器名称，用于展示给用户看的名称
     *
     * @return 执行器名称
     */
    String getExecutorName();

    /**
     * 获取过程警告信息，执行前不必立即获取警告信息，执行过程中请及时向此追加警告信息
     *
     * @return 过程警告信息
     */
    @Nullable
    List<QuotaMessage> getQuotaMessages();

    /**
     * 获取报表参数
     */
    CalReportParaHolder getReportPara();
}
