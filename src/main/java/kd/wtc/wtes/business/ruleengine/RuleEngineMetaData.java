/*
 * Keeps the rule-engine configuration per plan version and the loaded business rules by id. Both
 * maps are filled by init through RuleEngineInitHelper.initConf and afterwards read by plan or
 * rule id; lookups before init return null.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.init.InitParam;

public class RuleEngineMetaData implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(RuleEngineMetaData.class);

    private Map<Long, RuleEngineConf> confMap = new HashMap<>(16);

    private Map<Long, Object> businessRuleMap = new HashMap<>(16);

    public void init(InitParam initRequest) {
        RuleEngineInitHelper.initConf(initRequest, confMap, businessRuleMap);
        logger.debug("confMap = {} | businessRuleMap = {}", confMap, businessRuleMap);
    }

    public RuleEngineConf getRuleEngineConfByPlanId(Long vid) {
        return confMap.get(vid);
    }

    /**
     * Casts without checking, so a wrong T fails with ClassCastException at the caller's
     * assignment rather than here.
     */
    public <T> T getBizRuleById(Long id) {
        return (T) businessRuleMap.get(id);
    }

    public Map<Long, RuleEngineConf> getConfMap() {
        return confMap;
    }

    public Map<Long, Object> getBusinessRuleMap() {
        return businessRuleMap;
    }
}
