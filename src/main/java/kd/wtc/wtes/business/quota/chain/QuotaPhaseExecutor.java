package kd.wtc.wtes.business.quota.chain;

import java.util.List;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;

/**
 * 额度阶段执行器
 * <p>
 * 定义：固定按照特定业务的阶段划分的一组多个步骤执行器的集合；
 * <p>
 * 约定1、上个阶段的推进执行、必须是上个阶段内所有步骤已执行结束，即呈现串行执行；
 * 约定2、阶段内所有步骤必须是确定的，即阶段内配置哪些步骤尽量不要动态删减；
 * 约定3、阶段内步骤为必执行项，即其内可能产生的不确定成员，采用拆分的方式，优化为多个具体的独立的步骤执行项；
 *
 * @see TiePhaseConfig
 */
public interface QuotaPhaseExecutor<T extends IQuotaDataNode<T>> extends QuotaExecutor<T> {

    /**
     * 获取已执行的子执行器列表
     *
     * @return 执行者列表
     */
    List<QuotaStepExecutor<T>> getExecutedExecutors();

    /**
     * 设置填充链执行器，链执行器用于产生阶段执行器
     *
     * @param chainExecutor 链执行器
     */
    void setChainExecutor(QuotaChainExecutor<T> chainExecutor);

    /**
     * 返回填充的链执行器
     *
     * @return 链执行器
     */
    QuotaChainExecutor<T> getChainExecutor();

    /**
     * 设置阶段配置，标明执行那些步骤、及执行异常的决策
     *
     * @see QuotaPhaseExecutor#getExecutedExecutors()
     * @see QuotaStepExecutor
     */
    void setPhaseConfig(TiePhaseConfig phaseConfig);

    /**
     * 获取阶段标识
     *
     * @return 阶段标识
     */
    TiePhaseIdentity getPhaseIdentity();

    /**
     * 设置阶段标识
     *
     * @param phaseIdentity 阶段标识
     */
    void setPhaseIdentity(TiePhaseIdentity phaseIdentity);

    /**
     * 返回阶段结果
     *
     * @return 阶段的数据结果
     */
    QuotaPhaseDataResult<T> getPhaseDataResult();

    /**
     * 获取报表参数
     */
    @Override
    CalReportParaHolder getReportPara();

    /**
     * 设置报表参数
     */
    void setReportPara(CalReportParaHolder reportPara);
}
