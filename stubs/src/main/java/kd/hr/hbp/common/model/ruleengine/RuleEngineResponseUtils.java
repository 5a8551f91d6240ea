// Stand-in for the HR rule engine's response reader (kd.hr.hbp): turns the rule service's response map into a SceneResult.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response shape: {"responseCode": "200" | other, "errorMsg": text, "sceneNumber": s,
 * "policyResults": [{"policyId": id, "policyNumber": n, "defaultResults": {key: value},
 * "ruleResults": [{"ruleNumber": n, "ruleName": s, "matchResults": {key: value}}]}]}.
 */
public final class RuleEngineResponseUtils {

    public static final String RESPONSE_CODE = "responseCode";
    public static final String ERROR_MSG = "errorMsg";
    public static final String SCENE_NUMBER = "sceneNumber";
    public static final String POLICY_RESULTS = "policyResults";
    public static final String POLICY_ID = "policyId";
    public static final String POLICY_NUMBER = "policyNumber";
    public static final String DEFAULT_RESULTS = "defaultResults";
    public static final String RULE_RESULTS = "ruleResults";
    public static final String RULE_NUMBER = "ruleNumber";
    public static final String RULE_NAME = "ruleName";
    public static final String MATCH_RESULTS = "matchResults";

    private RuleEngineResponseUtils() {
    }

    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult scene = new SceneResult();
        if (response == null) {
            scene.setResponseCode("500");
            scene.setErrorMsg("empty rule engine response");
            return scene;
        }
        Object code = response.get(RESPONSE_CODE);
        scene.setResponseCode(code == null ? null : String.valueOf(code));
        Object msg = response.get(ERROR_MSG);
        scene.setErrorMsg(msg == null ? null : String.valueOf(msg));
        Object sceneNumber = response.get(SCENE_NUMBER);
        scene.setSceneNumber(sceneNumber == null ? null : String.valueOf(sceneNumber));
        List<PolicyResult> policies = new ArrayList<>(2);
        for (Map<String, Object> p : maps(response.get(POLICY_RESULTS))) {
            PolicyResult policy = new PolicyResult();
            Object id = p.get(POLICY_ID);
            if (id instanceof Number) {
                policy.setPolicyId(((Number) id).longValue());
            } else if (id != null) {
                policy.setPolicyId(Long.valueOf(id.toString()));
            }
            Object number = p.get(POLICY_NUMBER);
            policy.setPolicyNumber(number == null ? null : number.toString());
            policy.setDefaultResults(map(p.get(DEFAULT_RESULTS)));
            List<RuleResult> rules = new ArrayList<>(2);
            for (Map<String, Object> r : maps(p.get(RULE_RESULTS))) {
                RuleResult rule = new RuleResult();
                Object ruleNumber = r.get(RULE_NUMBER);
                rule.setRuleNumber(ruleNumber == null ? null : ruleNumber.toString());
                Object ruleName = r.get(RULE_NAME);
                rule.setRuleName(ruleName == null ? null : ruleName.toString());
                rule.setMatchResults(map(r.get(MATCH_RESULTS)));
                rules.add(rule);
            }
            policy.setRuleResults(rules);
            policies.add(policy);
        }
        scene.setPolicyResults(policies);
        return scene;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        List<Map<String, Object>> list = new ArrayList<>(2);
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                if (e instanceof Map) {
                    list.add((Map<String, Object>) e);
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        Map<String, Object> m = new LinkedHashMap<>(4);
        if (o instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) o).entrySet()) {
                m.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return m;
    }
}
