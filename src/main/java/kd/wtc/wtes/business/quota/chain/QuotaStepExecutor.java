package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;

/**
 * 额度步骤执行器
 *
 * @see QuotaExecutor
 * @see TieStepConfig
 */
public interface QuotaStepExecutor<T extends IQuotaDataNode<T>> extends QuotaExecutor<T> {

    /**
     * 设置步骤所属的阶段执行器
     *
     * @param phaseExecutor 阶段执行器
     */
    void setPhaseExecutor(QuotaPhaseExecutor<T> phaseExecutor);

    /**
     * 设置步骤执行配置信息
     *
     * @param stepConfig 步骤配置信息
     */
    void setStepConfig(TieStepConfig stepConfig);

    /**
     * 获取步骤标识信息
     *
     * @return 步骤标识信息
     */
    TieStepIdentity getStepIdentity();

    /**
     * 获取所述阶段的执行器
     *
     * @return 阶段执行器
     */
    QuotaPhaseExecutor<T> getPhaseExecutor();

    /**
     * 获取步骤的数据结果，若步骤未执行结束，返回null；
     * 若步骤执行结束，返回数据结果；
     *
     * @return 步骤数据结果
     */
    QuotaStepDataResult<T> getStepDataResult();
}
