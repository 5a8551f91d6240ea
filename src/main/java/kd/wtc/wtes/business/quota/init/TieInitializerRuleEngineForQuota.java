/*
 * Adapts the shared rule-engine initializer to the quota initializer contract: init passes the
 * quota request to the wrapped engine and wraps its init data in a success result, while category
 * returns the engine's own category unchanged.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerRuleEngine;

/**
 * 假勤初始化规则引擎
 *
 */
public class TieInitializerRuleEngineForQuota implements QuotaParamInitializer {

    private final TieInitializerRuleEngine engine = new TieInitializerRuleEngine();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest)
            throws QuotaParamInitException {
        InitParamResult init = engine.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return engine.category();
    }
}
