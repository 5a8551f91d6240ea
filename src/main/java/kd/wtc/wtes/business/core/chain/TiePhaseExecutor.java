/*
 * Contract for one phase of a chain, which runs step executors and gathers their output into one
 * phase result. The chain creates each phase and hands it its chain, phase config, report
 * parameters and identity before it runs. The chain reads getPhaseDataResult() from every executed
 * phase to build the chain's list of phase results.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;

/**
 * 张弛阶段执行者
 * @param <T> 节点类型
 */
public interface TiePhaseExecutor<T extends ITieDataNode<T>> extends TieExecutor<T>{

    /**
     * The step executors this phase has already run.
     */
    List<TieStepExecutor<T>> getExecutedExecutors();

    /**
     * @param chainExecutor 执行链
     */
    void setChainExecutor(TieChainExecutor<T> chainExecutor);

    /**
     * 获取所属执行链
     * @return 所属执行链
     */
    TieChainExecutor<T> getChainExecutor();

    void setPhaseConfig(TiePhaseConfig phaseConfig);

    TiePhaseIdentity getPhaseIdentity();
    void setPhaseIdentity(TiePhaseIdentity phaseIdentity);

    /**
     * The value the chain collects into its phase results.
     */
    PhaseDataResult<T> getPhaseDataResult();

    /**
     * Re-declared so the chain can pass its own report parameters into each phase it creates.
     */
    @Override
    CalReportParaHolder getReportPara();

    /**
     * 设置计算参数持有者
     * @param reportPara 计算参数持有者
     */
    void setReportPara(CalReportParaHolder reportPara);
}
