/*
 * Builds the per-plan rule-engine configuration and loads the business rules that its results
 * refer to. initConf reads plan-to-policy links from cache, loads each linked policy, and makes
 * one RuleEngineConf per policy, mapped under every plan version of that policy. It also gathers
 * the result JSON of all policies. initResultRule parses those results and groups the referenced
 * ids by model name. getAndCacheRule then picks which model names to load, depending on whether
 * the request is a quota init, and hands each name to its initializer. Both caller-supplied maps
 * are filled in place.
 */
package kd.wtc.wtes.business.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.access.Result;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.ruleengine.init.IRuleInitializer;
import kd.wtc.wtes.business.ruleengine.init.RuleInitializerFactory;
import kd.wtc.wtes.common.lang.WtesBizException;

public class RuleEngineInitHelper {
    private RuleEngineInitHelper() {
    }

    private static String RULE_HASH_KEY = "ruleHashKey";
    private static String RULE_CONFMAP_KEY = "confMapKey";
    private static String RULE_BUSINESS_KEY = "businessMapKey";

    /**
     * Neither map is cleared first, so existing entries stay unless a plan version id or rule id
     * overwrites them.
     */
    public static void initConf(InitParam initRequest, Map<Long, RuleEngineConf> confMap, Map<Long, Object> businessRuleMap) {
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtp_ruleassociation", "planid,policyid", new QFilter[0]);
        Map<Long, List<Long>> policyIdToPlanIdMap = Maps.newHashMapWithExpectedSize(dynamicObjectsMap.size());
        for (Map.Entry<Object, DynamicObject> entry : dynamicObjectsMap.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            long policyId = dynamicObject.getLong("policyId");
            // Groups plan ids by policy so that one policy's config can later be stored under all
            // its plans; a policy linked to plans 5 and 6 gives {policy: [5, 6]}.
            List<Long> list = policyIdToPlanIdMap.computeIfAbsent(policyId, k -> new ArrayList<>(10));
            list.add(dynamicObject.getLong("planid"));
        }
        Map<Object, DynamicObject> policyDynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("brm_policy_edit", "id,results,entrybulist.entitybu,entryrulelist.filtercondition,entryrulelist.filterresult"
                , new QFilter[]{new QFilter("id", "in", policyIdToPlanIdMap.keySet())});
        // Collects results from every policy into one list, so the rules referenced by all
        // policies are loaded together in a single pass at the end.
        List<String> resultList = new ArrayList<>(10);

        if (policyDynamicObjectsMap == null) {
            return;
        }
        for (Map.Entry<Object, DynamicObject> entry : policyDynamicObjectsMap.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            DynamicObjectCollection entryBuList = dynamicObject.getDynamicObjectCollection("entrybulist");
            // The same RuleEngineConf instance is stored for each plan version of this policy, so
            // a change made through one plan's entry shows under all of them.
            RuleEngineConf ruleEngineConf = new RuleEngineConf();
            long policyId= dynamicObject.getLong("id");
            ruleEngineConf.setStrategyId(policyId);

            // Only the first business-unit row is used; later rows are ignored.
            if (!entryBuList.isEmpty()) {
                ruleEngineConf.setBuNumber(entryBuList.get(0).getString("entitybu.number"));
            }
            DynamicObjectCollection entryRuleList = dynamicObject.getDynamicObjectCollection("entryrulelist");
            List<String> filterConditionList = Lists.newArrayListWithExpectedSize(entryRuleList.size());
            // Each rule row adds its condition to this policy's list and its result to the shared
            // list; conditions and results are not kept paired.
            for (DynamicObject object : entryRuleList) {
                filterConditionList.add(object.getString("filtercondition"));
                resultList.add(object.getString("filterresult"));
            }
            // The policy's default results, when non-empty, are appended after its row results.
            String defaultResults = dynamicObject.getString("results");
            if (HRStringUtils.isNotEmpty(defaultResults)){
                resultList.add(defaultResults);
            }
            // Parses every condition now, so a malformed condition fails initialisation with
            // WtesBizException.
            ruleEngineConf.setFilterConditionList(filterConditionList);
            List<Long> list = policyIdToPlanIdMap.get(policyId);
            // A policy with no recorded plans is left out of confMap, but its results are already
            // in resultList, so its rules are still loaded.
            if (null == list) {
                continue;
            }
            for (Long planVersionId : list){
                confMap.put(planVersionId, ruleEngineConf);
            }
        }

        initResultRule(resultList,initRequest, businessRuleMap);
    }

    /**
     * Flattens the conditions of every parsed Result into one list; any result string that fails
     * to parse aborts with WtesBizException.
     */
    private static void initResultRule(List<String> resultList,InitParam initRequest, Map<Long, Object> businessRuleMap) {
        List<ConditionDto> resList = new ArrayList<>(10);
        for (String resultStr : resultList) {
            Result result;
            try {
                result = SerializationUtils.fromJsonString(resultStr, Result.class);
            } catch (Exception e) {
                throw new WtesBizException(e, "parse error");
            }
            resList.addAll(result.getResultList());
        }
        Map<String, Set<Long>> modelNameToIdMap = new HashMap<>(16);
        for (ConditionDto conditionDto : resList){
            // Only conditions of parameter type dynamicObject reference stored rules; conditions
            // of other types and those without a value are skipped.
            if (!"dynamicObject".equals(conditionDto.getParamType())){
                continue;
            }
            String param = conditionDto.getParam();
            String idStr = conditionDto.getValue();
            if (null == idStr){
                continue;
            }
            // The value is a comma-separated id list and the param a dotted path whose second
            // segment names the model; for param "a.m.id" and value "1,2" the ids 1 and 2 go under
            // m.
            String[] idSplit = idStr.split(",");
            String[] split = param.split("\\.");
            // Fewer than three segments is rejected even though only the second segment is read.
            if (split.length<3){
                throw new WtesBizException(ResManager.loadKDString("结果集条件表达式格式错误。", "RuleEngineInitHelper_0", "wtc-wtes-business", new Object[0]));
            }
            for (String id : idSplit) {
                // Long.parseLong does not trim, so "1, 2" throws NumberFormatException on " 2";
                // duplicate ids collapse in the set.
                Long value = Long.parseLong(id);
                String modelName = split[1];
                Set<Long> pkIds = modelNameToIdMap.computeIfAbsent(modelName, k -> new HashSet<>(16));
                pkIds.add(value);
            }
        }

        getAndCacheRule(modelNameToIdMap, initRequest, businessRuleMap);
    }

    /**
     * 按规则类型筛选后加载尚未加载的业务规则
     */
    private static void getAndCacheRule(Map<String, Set<Long>> modelNameToIdMap,InitParam initRequest, Map<Long, Object> businessRuleMap) {
        // Quota init requests load only the model names listed in the project parameter that also
        // occur here, while all other requests load every referenced model except those listed.
        // For example, with referenced {A, B} and parameter [B, C], a quota run loads {B} and any
        // other run loads {A}.
        Set<String> initRuleTypeSet;
        if (initRequest instanceof QuotaInitParamRequest) {
            initRuleTypeSet = new HashSet<>();
            Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.rule.param");
            if (param != null) {
                // Unchecked cast: a parameter value that is not a list of strings fails here or
                // when its elements are used.
                List<String> ruleTypeNumbers = (List<String>) param;
                if (!ruleTypeNumbers.isEmpty()) {
                    initRuleTypeSet.addAll(ruleTypeNumbers.stream().filter(modelNameToIdMap::containsKey).collect(Collectors.toSet()));
                }
            }
        } else {
            initRuleTypeSet = new HashSet<>(modelNameToIdMap.keySet());
            Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.rule.param");
            if (param != null) {
                List<String> ruleTypeNumbers = (List<String>) param;
                if (!ruleTypeNumbers.isEmpty()) {
                    ruleTypeNumbers.forEach(initRuleTypeSet::remove);
                }
            }
        }
        for (String rulesKey : initRuleTypeSet) {
            Set<Long> ruleIds = modelNameToIdMap.get(rulesKey);
            // Skips ids already in businessRuleMap, so rules loaded earlier are not fetched again;
            // an empty set is still passed on.
            Set<Long> collect = ruleIds.stream().filter(e -> !businessRuleMap.containsKey(e)).collect(Collectors.toSet());
            queryRuleByNameAndId(rulesKey, collect, initRequest, businessRuleMap);
        }
    }

    /**
     * 根据模型和Id查询业务规则，并缓存
     */
    private static void queryRuleByNameAndId(String modelName, Set<Long> ids, InitParam initRequest, Map<Long, Object> businessRuleMap) {
        // When the factory returns null for a model name, its ids are not loaded and no error is
        // raised.
        IRuleInitializer ruleInitializer = RuleInitializerFactory.getRuleInitializerByName(modelName);
        if (ruleInitializer != null) {
            Map<Long, ?> ruleLoadedMap = ruleInitializer.initRule(ids,initRequest);
            // Rules from all models share one id-keyed map, so a repeated id overwrites the
            // earlier rule.
            businessRuleMap.putAll(ruleLoadedMap);
        }
    }

}
