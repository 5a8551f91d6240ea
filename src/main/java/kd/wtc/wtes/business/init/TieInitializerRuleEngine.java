/*
 * Creates a RuleEngineMetaData, lets it fill itself from the request, and returns it as the
 * successful RULE_ENGINE result; failures inside its init are not caught here.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;

/**
 * 规则引擎初始化
 */
public class TieInitializerRuleEngine implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        RuleEngineMetaData ruleEngineMetaData = new RuleEngineMetaData();
        ruleEngineMetaData.init(initRequest);
        return InitParamResult.success(ruleEngineMetaData);
    }

    @Override
    public String category() {
        return "RULE_ENGINE";
    }
}
