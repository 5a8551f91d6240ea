/*
 * Finds the attendance rule that applies to an attendance plan on a given date, and the rule's
 * calculation entries that apply to a given day. A plan gets its rule in one of two ways: it is
 * matched through the rule engine, or it is already held on the plan as a time sequence of
 * versions. The rule engine's results are reduced to at most one rule id. That id is then looked
 * up in the rule engine metadata kept on the context. Calculation entries are kept only if they
 * pass both the date-range condition and the attendance-file limit scope. The class is a stateless
 * singleton.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * <p> 考勤方案计算服务 <p/>
 */
public class AttPlanEvalService {
    private static final Log LOG =  LogFactory.getLog(AttPlanEvalService.class);
    /**
     * Single shared instance; the constructor is private, so callers must use getInstance().
     */
    private static final AttPlanEvalService INS = new AttPlanEvalService();
    private final static DateRangeServiceImpl DATA_RANGE_SERVICE = new DateRangeServiceImpl();

    public static AttPlanEvalService getInstance() {
        return INS;
    }

    private AttPlanEvalService() {
    }


    /**
     * Returns the version of the plan's rule that is valid on queryDate, or null. It returns null
     * when the context has no rule engine metadata, when the matched id has no rule sequence, or
     * when the plan has no rule. When the rule comes from the engine, attPlan is changed as a side
     * effect.
     */
    public AttRule getAttRuleByAttPlanAndDateInfo(AttPlan attPlan, LocalDate queryDate, TieContextStd context) {
        TimeSeqBo<AttRule> attRuleTimeSeqBos = null;
        // "2": 规则由规则引擎匹配
        if ("2".equals(attPlan.getSetRuleWay())) {
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.att.getSceneNumber(), RuleEngineEnum.att.getBizApp(), attPlan.getTimeSeqInfo().getId());
            ruleParam.setScenePlanName(RuleEngineEnum.att.getScenePlanName());
            List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
            LOG.debug(ResManager.loadKDString("attPlan:{},queryDate:{}匹配的规则引擎结果{}。", "AttPlanEvalService_0", "wtc-wtes-business", new Object[0]), new Object[]{attPlan.getNumber(), queryDate, policyResults});
            // Throws IllegalArgumentException when the engine matches more than one rule, so a
            // plan may resolve to at most one rule.
            Long ruleId = getRuleIds(policyResults);
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            if (ruleEngineMetaData == null) {
                LOG.debug("attPlan:{},queryDate:{}, ruleId={} . ruleEngineMetaData is null", attPlan.getNumber(), queryDate, ruleId);
                return null;
            }
            attRuleTimeSeqBos = ruleEngineMetaData.getBizRuleById(ruleId);
            if (attRuleTimeSeqBos == null) {
                LOG.debug("attPlan:{},queryDate:{ }, ruleId={} . attRuleTimeSeqBos is null", attPlan.getNumber(), queryDate, ruleId);
                return null;
            }
            // The matched sequence is stored on the plan, so later readers of attPlan.getAttRule()
            // see the engine's choice. The engine is still called again on every call while
            // setRuleWay is "2".
            attPlan.setAttRule(attRuleTimeSeqBos);
        } else {
            attRuleTimeSeqBos = attPlan.getAttRule();
        }
        if (attRuleTimeSeqBos != null) {
            // Picks the version that is in effect on queryDate from the rule's time sequence.
            return attRuleTimeSeqBos.getVersionByDate(queryDate);
        }
        return null;
    }


    /**
     * Returns the first calculation entry that passes both filters, in the rule's own order, or
     * null if none does or the rule has no entries.
     */
    public AttRuleCal getAttRuleCalByAttRuleAndDateInfo_(AttRule attRule,
                                                         DateType dateType, boolean off,
                                                         DateAttribute dateAttribute,
                                                         AttFileModel attFileModel,
                                                         Map<Long, AttfileLimitScope> limitScopeMap) {
        List<AttRuleCal> attRuleCalList =
                getAttRuleListCalByAttRuleAndDateInfo(attRule,dateType,off,dateAttribute,attFileModel,limitScopeMap);

        if(attRuleCalList !=null && !attRuleCalList.isEmpty()){
            return attRuleCalList.get(0);
        }
        return null;
    }

    /**
     * Filters the rule's calculation entries for one day and one attendance file. An entry is kept
     * only when the day's date type, date attribute and rest-day flag satisfy its date condition,
     * and then only when the file's limit scope matches its limit-condition JSON. limitScopeMap
     * must not be null once an entry passes the date check.
     */
    public List<AttRuleCal> getAttRuleListCalByAttRuleAndDateInfo(AttRule attRule,
                                                         DateType dateType, boolean off,
                                                         DateAttribute dateAttribute,
                                                         AttFileModel attFileModel,
                                                         Map<Long, AttfileLimitScope> limitScopeMap) {
        List<AttRuleCal> attRuleCal = attRule.getAttRuleCal();
        AttfileLimitScopeServiceImpl limitScopeService = new AttfileLimitScopeServiceImpl();
        // Null here means the rule has no entries at all. An empty list, returned later, means
        // entries exist but none of them matched.
        if (CollectionUtils.isEmpty(attRuleCal)) {
            return null;
        }
        List<AttRuleCal> attRuleCalList = new ArrayList<>(attRuleCal.size());
        for (AttRuleCal ruleCal : attRuleCal) {
            AccessDto accessDto = ruleCal.getDateConditionAccessDto();
            String limitConditionJson = ruleCal.getLimitConditionJson();

            if (DATA_RANGE_SERVICE.isSatisfyDateRange(dateType.getId(), dateAttribute.getCode(), off, accessDto)) {
                // The limit scope is looked up by the attendance file's id. A file with no entry
                // passes null to matchLimit.
                if(limitScopeService.matchLimit(limitScopeMap.get(attFileModel.getId()), limitConditionJson)){
                    attRuleCalList.add(ruleCal);
                }
            }
        }
        return attRuleCalList;
    }

    /**
     * Same as getAttRuleCalByAttRuleAndDateInfo_, but reads the limit-scope map from the context.
     */
    public AttRuleCal getAttRuleCalByAttRuleAndDateInfo(AttRule attRule, DateType dateType,
                                                        boolean off, DateAttribute dateAttribute,
                                                        AttFileModel attFileModel,
                                                        TieContextStd context) {
        return getAttRuleCalByAttRuleAndDateInfo_(attRule, dateType,
                off, dateAttribute, attFileModel,
                ContextUtil.getLimitScopeMap(context));
    }

    /**
     * Gathers the ids of every "wtp_attendrule" value from the policy results. A policy with no
     * rule results falls back to its default results; otherwise each rule result's match results
     * are used. For example, two policies that each yield one id give two ids, which throws; no
     * ids gives null.
     */
    private Long getRuleIds(List<PolicyResult> policyResults) {
        List<Long> ruleIds = Lists.newLinkedList();
        for (PolicyResult policyResult : policyResults) {
            Object obj;
            if (policyResult.getRuleResults().isEmpty()) {
                obj = policyResult.getDefaultResults().get("wtp_attendrule");
                this.parseResultObj(obj, ruleIds);
            } else {
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    obj = ruleResult.getMatchResults().get("wtp_attendrule");
                    this.parseResultObj(obj, ruleIds);
                }
            }
        }
        if (CollectionUtils.isEmpty(ruleIds)) {
            return null;
        } else if (ruleIds.size() > 1) {
            throw new IllegalArgumentException("no more than one rule");
        } else {
            return ruleIds.get(0);
        }
    }

    /**
     * Accepts a single DynamicObject, a DynamicObjectCollection or a DynamicObject array, and adds
     * each one's "id". Any other value, including null, adds nothing.
     */
    private void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll((Collection) ((DynamicObjectCollection) obj).stream().map((dy) -> {
                return dy.getLong("id");
            }).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll((Collection) Arrays.stream((DynamicObject[]) ((DynamicObject[]) obj)).map((dy) -> {
                return dy.getLong("id");
            }).collect(Collectors.toList()));
        }
    }
}
