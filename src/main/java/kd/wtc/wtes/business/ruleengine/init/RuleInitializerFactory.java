/*
 * Maps an entity name such as "wtp_exrule" to the initializer for that rule type. One instance of
 * each is created in the static block and handed out to every caller by name.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;

import kd.wtc.wtbs.common.util.third.collect.Maps;

public class RuleInitializerFactory {

    /**
     * The map is written only during class initialization, so every lookup sees the fully built
     * map.
     */
    private static final Map<String, IRuleInitializer> instanceMap = Maps.newHashMapWithExpectedSize(6);

    static {
        instanceMap.put("wtp_exrule", new ExRuleInitializer());
        instanceMap.put("wtp_varule", new VaRuleInitializer());
        instanceMap.put("wtp_attendrule", new AttRuleInitializer());
        instanceMap.put("wtp_incdecrules", new IncrDecrRuleInitializer());
        instanceMap.put("wtp_overworkrule", new OtRuleInitializer());
        instanceMap.put("wtp_qtrule", new QtRuleInitializer());
        instanceMap.put("wtp_supplerule", new AdRuleInitializer());
        instanceMap.put("wtp_tarvelrule", new TravelRuleInitializer());
        instanceMap.put("wtp_formularule", new FormulaRuleInitializer());
    }

    private RuleInitializerFactory() {
    }

    public static IRuleInitializer getRuleInitializerByName(String modelName) {
        // Returns null for any name that is not registered in the static block.
        return instanceMap.get(modelName);
    }
}
