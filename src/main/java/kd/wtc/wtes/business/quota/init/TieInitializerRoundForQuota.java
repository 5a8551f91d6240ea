/*
 * Adapts the shared rounding-rule initializer to the quota initializer contract: init hands the
 * quota request to the wrapped initializer and returns its init data as a success result, and
 * category reuses the wrapped category.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerRound;

/**
 * 假勤初始化取整规则
 *
 */
public class TieInitializerRoundForQuota implements QuotaParamInitializer {

    private final TieInitializerRound round = new TieInitializerRound();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest)
            throws QuotaParamInitException {
        InitParamResult init = round.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return round.category();
    }

}
