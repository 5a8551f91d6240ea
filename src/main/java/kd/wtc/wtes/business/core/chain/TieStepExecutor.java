/*
 * Contract for an executor that runs one step inside a phase. The phase wires it with
 * setPhaseExecutor, setStepConfig and setReportPara before execution, and afterwards reads
 * getStepDataResult to build the phase result.
 */
package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * 步骤类型执行器
 *
 * @param <T>
 */
public interface TieStepExecutor<T extends ITieDataNode<T>> extends TieExecutor<T> {
    /**
     * 设置所属阶段执行器
     *
     * @param phaseExecutor
     */
    void setPhaseExecutor(TiePhaseExecutor<T> phaseExecutor);

    /**
     * 设置步骤类型执行器配置
     *
     * @param stepConfig
     */
    void setStepConfig(TieStepConfig stepConfig);


    /**
     * 步骤类型身份
     *
     * @return
     */
    TieStepIdentity getStepIdentity();


    /**
     * Gives the step access to its phase and, through it, to the chain's shared services.
     */
    TiePhaseExecutor<T> getPhaseExecutor();


    StepDataResult<T> getStepDataResult();


    @Override
    CalReportParaHolder getReportPara();


    /**
     * 设置报告准备引入数据
     *
     * @param reportPara 报告准备引入数据
     */
    void setReportPara(CalReportParaHolder reportPara);

}
