/*
 * Adapts TieInitializerAccountPlan to the quota initializer contract. It passes the request
 * through, unwraps the init data into a QuotaInitParamResult and reuses the same category key.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAccountPlan;

public class TieInitializerAccountPlanForQuota implements QuotaParamInitializer{

    private final TieInitializerAccountPlan tieInitializerAccountPlan = new TieInitializerAccountPlan();


    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        InitParamResult init  = tieInitializerAccountPlan.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return tieInitializerAccountPlan.category();
    }
}
