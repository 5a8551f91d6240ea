// Stand-in for the HR rule server (brm, IBRMRuleService.callRuleEngine): matches the request's input objects against the rule policies stored as "brm_policy_edit" rows.
package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.personfilter.utils.ConditionMatcher;

/**
 * Request: bizApp, sceneNumber, buNumber, executePolicyIds (policy ids; none: the policies of the scene),
 * inputParams (identify -> DynamicObject).
 * Policies are "brm_policy_edit" rows: id, number, scene (ref. to "brm_scene": id, number), results (default-result JSON), entry
 * entryrulelist (seq order): rulenumber, filtercondition (condition JSON), filterresult (result JSON), enable.
 * Condition JSON: {"conditionList": [{"name","index","param":"identify.entity.field","paramType","operators","value"}],
 * "conditionExpressStr": "a and (b or c)"}; a line reads field of the input object under identify (a reference
 * compares by id). The first rule whose condition holds is the policy's rule result. Result JSON:
 * {"resultList": [{"param":"tag.entity.field","paramType":"dynamicObject"|...,"value":"id[,id]"}]}: a dynamicObject
 * result becomes a row of its entity with that id (several ids: a collection), other results stay text; each is put
 * under the entity name, the tag and the full param. Answer: see RuleEngineResponseUtils.
 */
final class BRMRuleServiceStandIn {

    static final String POLICY_ENTITY = "brm_policy_edit";

    private BRMRuleServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> response = new LinkedHashMap<>(8);
        Object sceneNumber = request.get("sceneNumber");
        response.put("sceneNumber", sceneNumber);
        Map<String, Object> input = request.get("inputParams") instanceof Map
                ? (Map<String, Object>) request.get("inputParams") : new LinkedHashMap<>(0);
        List<Long> policyIds = new ArrayList<>(2);
        Object ids = request.get("executePolicyIds");
        if (ids instanceof Collection) {
            for (Object id : (Collection<Object>) ids) {
                if (id != null) {
                    policyIds.add(Long.valueOf(id.toString()));
                }
            }
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(POLICY_ENTITY);
        List<DynamicObject> policies = new ArrayList<>(2);
        if (policyIds.isEmpty()) {
            if (sceneNumber != null) {
                HRBaseServiceHelper scenes = new HRBaseServiceHelper("brm_scene");
                for (DynamicObject p : helper.loadDynamicObjectArray(new QFilter[0])) {
                    long sceneId = p.getLong("scene.id");
                    DynamicObject scene = sceneId == 0L ? null : scenes.loadSingle(sceneId);
                    if (scene != null && sceneNumber.toString().equals(scene.getString("number"))) {
                        policies.add(p);
                    }
                }
            }
        } else {
            List<Long> missing = new ArrayList<>(0);
            for (Long id : policyIds) {
                DynamicObject p = helper.loadSingle(id);
                if (p == null) {
                    missing.add(id);
                } else {
                    policies.add(p);
                }
            }
            if (!missing.isEmpty()) {
                response.put("responseCode", "404");
                response.put("errorMsg", "Rule policies not found: " + missing);
                return response;
            }
        }
        List<Map<String, Object>> policyResults = new ArrayList<>(policies.size());
        for (DynamicObject policy : policies) {
            Map<String, Object> pr = new LinkedHashMap<>(4);
            pr.put("policyId", policy.getLong("id"));
            pr.put("policyNumber", policy.getString("number"));
            pr.put("defaultResults", results(policy.getString("results")));
            List<Map<String, Object>> ruleResults = new ArrayList<>(1);
            DynamicObjectCollection rules = policy.getDynamicObjectCollection("entryrulelist");
            if (rules != null) {
                List<DynamicObject> ordered = new ArrayList<>(rules);
                ordered.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
                for (DynamicObject rule : ordered) {
                    if (rule.containsProperty("enable") && !isEnabled(rule.get("enable"))) {
                        continue;
                    }
                    if (holds(rule.getString("filtercondition"), input)) {
                        Map<String, Object> rr = new LinkedHashMap<>(3);
                        rr.put("ruleNumber", rule.getString("rulenumber"));
                        rr.put("ruleName", rule.getString("rulename"));
                        rr.put("matchResults", results(rule.getString("filterresult")));
                        ruleResults.add(rr);
                        break;
                    }
                }
            }
            pr.put("ruleResults", ruleResults);
            policyResults.add(pr);
        }
        response.put("responseCode", "200");
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean isEnabled(Object v) {
        return v == null || Boolean.TRUE.equals(v) || "1".equals(String.valueOf(v)) || "true".equalsIgnoreCase(String.valueOf(v));
    }

    static boolean holds(String conditionJson, Map<String, Object> input) {
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return true;
        }
        JSONObject cond = JSON.parseObject(conditionJson);
        JSONArray lines = cond.getJSONArray("conditionList");
        if (lines == null || lines.isEmpty()) {
            return true;
        }
        Map<String, Boolean> outcome = new LinkedHashMap<>(8);
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String name = line.getString("name");
            if (name == null) {
                name = line.getString("index") != null ? line.getString("index") : String.valueOf(i + 1);
            }
            Object actual = read(input, line.getString("param"));
            outcome.put(name, ConditionMatcher.match(actual, line.getString("operators"), line.getString("value")));
        }
        String expr = cond.getString("conditionExpressStr");
        if (expr == null) {
            expr = cond.getString("conditionExpression");
        }
        return ConditionMatcher.evaluate(expr, outcome);
    }

    /** The value an "identify.entity.field[.id]" param names in the input objects. */
    static Object read(Map<String, Object> input, String param) {
        if (param == null) {
            return null;
        }
        String p = param.endsWith(".id") ? param.substring(0, param.length() - 3) : param;
        String[] parts = p.split("\\.");
        Object holder = input.get(parts[0]);
        String field = parts[parts.length - 1];
        if (holder == null && parts.length >= 2) {
            for (Object o : input.values()) {
                if (o instanceof DynamicObject && parts[1].equals(((DynamicObject) o).getDataEntityType().getName())) {
                    holder = o;
                    break;
                }
            }
        }
        if (holder instanceof DynamicObject) {
            return ((DynamicObject) holder).get(field);
        }
        if (holder instanceof Map) {
            return ((Map<?, ?>) holder).get(field);
        }
        return parts.length == 1 ? input.get(param) : null;
    }

    static Map<String, Object> results(String resultJson) {
        Map<String, Object> map = new LinkedHashMap<>(4);
        if (resultJson == null || resultJson.trim().isEmpty()) {
            return map;
        }
        JSONObject result = JSON.parseObject(resultJson);
        JSONArray list = result.getJSONArray("resultList");
        if (list == null) {
            return map;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            String param = item.getString("param");
            if (param == null) {
                continue;
            }
            String[] parts = param.split("\\.");
            String value = item.getString("value");
            Object v;
            if ("dynamicObject".equals(item.getString("paramType")) && parts.length >= 2 && value != null) {
                List<String> idList = ConditionMatcher.split(value);
                if (idList.size() == 1) {
                    v = row(parts[1], Long.parseLong(idList.get(0)));
                } else {
                    DynamicObjectCollection coll = new DynamicObjectCollection();
                    for (String id : idList) {
                        coll.add(row(parts[1], Long.parseLong(id)));
                    }
                    v = coll;
                }
                map.put(parts[1], v);
            } else {
                v = value;
                if (parts.length >= 2) {
                    map.put(parts[parts.length - 1], v);
                }
            }
            map.put(parts[0], v);
            map.put(param, v);
        }
        return map;
    }

    private static DynamicObject row(String entity, long id) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        return row;
    }
}
