/*
 * Runs quota calculation steps over QuotaDataNodeStd data nodes, keeping the default executor's
 * behaviour, including its after-execution hook, unchanged.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.chain.QuotaExecutionException;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorDefault;

/**
 * description:
 * 默认步骤执行器
 */
public class QuotaStepExecutorStd extends QuotaStepExecutorDefault<QuotaDataNodeStd> {

    @Override
    protected void afterExecute() throws QuotaExecutionException {
        super.afterExecute();
    }
}
