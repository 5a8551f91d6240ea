// Stand-in for the WTC plan/rule-engine helper (kd.wtc.wtbs): the rule policy ("brm_policy_edit") and scene ("brm_scene") behind a plan version.
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PlanRuleEngineHelper {

    private PlanRuleEngineHelper() {
    }

    /** Plan version id -> its policy row, via "wtp_ruleassociation" (planid, policyid). */
    public static Map<Long, DynamicObject> getPolicyPlanMapByPlanIds(Collection<Long> planIds) {
        Map<Long, DynamicObject> map = new HashMap<>(8);
        if (planIds == null || planIds.isEmpty()) {
            return map;
        }
        HRBaseServiceHelper policies = new HRBaseServiceHelper("brm_policy_edit");
        for (DynamicObject assoc : new HRBaseServiceHelper("wtp_ruleassociation")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("planid", "in", planIds)})) {
            DynamicObject policy = policies.loadSingle(assoc.getLong("policyid"));
            if (policy != null) {
                map.put(assoc.getLong("planid"), policy);
            }
        }
        return map;
    }

    /** Plan version id -> the scene row ("brm_scene": id, number, name) of its policy's "scene". */
    public static Map<Long, DynamicObject> getPlanSceneMap(Map<Long, DynamicObject> planPolicyMap) {
        Map<Long, DynamicObject> map = new HashMap<>(8);
        if (planPolicyMap == null) {
            return map;
        }
        HRBaseServiceHelper scenes = new HRBaseServiceHelper("brm_scene");
        for (Map.Entry<Long, DynamicObject> e : planPolicyMap.entrySet()) {
            long sceneId = e.getValue().getLong("scene.id");
            DynamicObject scene = sceneId == 0L ? null : scenes.loadSingle(sceneId);
            if (scene != null) {
                map.put(e.getKey(), scene);
            }
        }
        return map;
    }
}
