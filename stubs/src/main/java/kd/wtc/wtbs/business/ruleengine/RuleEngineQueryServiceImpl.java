// Stand-in for the WTC rule-engine query service (kd.wtc.wtbs): which plan versions take their rules from the rule engine ("wtp_ruleassociation" rows).
package kd.wtc.wtbs.business.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RuleEngineQueryServiceImpl {

    private static final RuleEngineQueryServiceImpl INSTANCE = new RuleEngineQueryServiceImpl();

    public static RuleEngineQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Plan version id -> rule setting way for the plans associated with a rule policy ("wtp_ruleassociation": planid,
     * policyid, optional ruleway): the row's "ruleway" when set, else "2" (rules from the rule engine). Plans without
     * an association are absent (callers then use their own rules, way "1").
     */
    public Map<Long, String> queryRuleEngineAssociation(Collection<Long> planVersionIds) {
        Map<Long, String> map = new HashMap<>(16);
        if (planVersionIds == null || planVersionIds.isEmpty()) {
            return map;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_ruleassociation")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("planid", "in", planVersionIds)});
        for (DynamicObject row : rows) {
            String way = row.containsProperty("ruleway") ? row.getString("ruleway") : null;
            map.put(row.getLong("planid"), way == null || way.trim().isEmpty() ? "2" : way);
        }
        return map;
    }
}
