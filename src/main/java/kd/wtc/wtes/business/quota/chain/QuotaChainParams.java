/*
 * Names of container beans and system parameters for the quota chain; SP_EXECUTOR_TAG_DELIMITER
 * matches the parameter that AbstractQuotaExecutor reads, which defaults to ":".
 */
package kd.wtc.wtes.business.quota.chain;

/**
 * description: 核算引擎参数
 *
 */
public interface QuotaChainParams {

    String BEAN_QUOTA_CHAIN_STATUS_DECISION = "quota.chain.status.decision";

    String BEAN_QUOTA_PHASE_EXECUTOR = "quota.phase.executor";

    String BEAN_QUOTA_PHASE_STATUS_DECISION = "quota.phase.status.decision";

    String BEAN_QUOTA_STEP_EXECUTOR = "quota.step.executor";

    String SP_EXECUTOR_TAG_SEPARATOR = "quota.executor.tag.separator";

    String SP_EXECUTOR_TAG_DELIMITER = "quota.executor.tag.delimiter";
}
