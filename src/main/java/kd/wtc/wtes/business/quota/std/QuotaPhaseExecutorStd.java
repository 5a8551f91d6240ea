package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.chain.QuotaPhaseExecutorDefault;

/**
 * 标准版阶段执行者
 */
public class QuotaPhaseExecutorStd extends QuotaPhaseExecutorDefault<QuotaDataNodeStd> {
}
