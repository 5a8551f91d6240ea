/*
 * Fixed string keys: four name the status-decision and executor beans at chain, phase and step
 * level, and two name the settings for the executor tag separator and delimiter.
 */
package kd.wtc.wtes.business.core.chain;

/** 张弛业务链静态参数，固定值，不允许调整的参数
 */
public interface TieChainParams {
    String BEAN_TIE_CHAIN_STATUS_DECISION = "tie.chain.status.decision";// 张弛链状态决策器
    String BEAN_TIE_PHASE_EXECUTOR = "tie.phase.executor";// 张弛阶段执行器
    String BEAN_TIE_PHASE_STATUS_DECISION = "tie.phase.status.decision";// 张弛阶段状态决策器
    String BEAN_TIE_STEP_EXECUTOR = "tie.step.executor";// 张弛步骤执行器

    String SP_EXECUTOR_TAG_SEPARATOR = "tie.executor.tag.separator";// 执行器tag分隔符
    String SP_EXECUTOR_TAG_DELIMITER = "tie.executor.tag.delimiter";// 执行器tag拼接符
}
