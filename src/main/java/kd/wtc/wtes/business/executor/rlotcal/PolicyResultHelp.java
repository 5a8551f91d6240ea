/*
 * Asks the platform rule engine which rules a time plan resolves to, and turns the answer into the
 * rule versions that apply on a given date. Each lookup builds a RuleParam from a RuleEngineEnum
 * scene plus a plan id, and calls RuleEngineService with either a TieContextStd or a
 * TieAttPeriodContext with a PerAttPeriod. It then pulls rule ids out of the PolicyResult list by
 * a tag or entity key. The ids are resolved through the context's RuleEngineMetaData into
 * TimeSeqBo objects, and each object is asked for its version on the chain date or the period
 * date.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * package: kd.wtc.wtes.business.executor.rlotcal
 *
 * 设置规则引擎结果集处理的帮助类
 */
public class PolicyResultHelp {

    private static final Log logger = LogFactory.getLog(PolicyResultHelp.class);

    /**
     * 获取规则引擎查询规则的结果 默认的key值是rule
     *
     * @param ruleEngineEnum
     * @param context
     * @param planEnty
     * @param <T>
     */
    public static <T extends AbstractTimeSeqVersion> List<T> getRuleConfigByPolicyResult(
            RuleEngineEnum ruleEngineEnum, TieContextStd context, TimeSeqVersion planEnty) {
        // Uses "rule" as the tag, so the result is the same as calling the four-argument overload
        // with that key.
        return getRuleConfigByPolicyResult(ruleEngineEnum,context,planEnty,"rule");
    }

    /**
     * 获取规则引擎查询规则的结果
     * 根据某个key的值
     * @param ruleEngineEnum 规则引擎的枚举
     * @param context 外加map的上下文
     * @param planEnty 基本时间方案
     * @param ruleKey 根据key获取
     * @return 匹配到的规则在链日期的版本，为空时返回null
     */
    public static <T extends AbstractTimeSeqVersion> List<T> getRuleConfigByPolicyResult(RuleEngineEnum ruleEngineEnum, TieContextStd context, TimeSeqVersion planEnty,String ruleKey) {
        // The scene number and business app come from the enum, and the plan id ties the engine
        // query to this particular plan.
        RuleParam ruleParam = new RuleParam(ruleEngineEnum.getSceneNumber(), ruleEngineEnum.getBizApp(),
                planEnty.getId());
        ruleParam.setScenePlanName(ruleEngineEnum.getScenePlanName());
        // 调用规则引擎获取结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        // Writes the raw engine results at debug level, so the matches for each plan class can be
        // traced without changing the code.
        logger.debug("{}匹配的规则引擎结果{}",planEnty.getClass(),policyResults);
        // 拿到实体匹配的规则的id
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, ruleKey);
        // Reads the metadata before the emptiness check; it is only used once at least one id has
        // been found.
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        // No matching ids gives null, not an empty list, so callers must null-check before
        // iterating.
        if (CollectionUtils.isEmpty(ids)){
            logger.info("{}rule is empty",planEnty.getClass());
            return null;
        }
        // Each id is turned into its TimeSeqBo, and then into the version valid on the context's
        // chain date. Ids unknown to the metadata, or with no version on that date, are dropped.
        // The order follows the iteration order of the id set.
        List<T> collect = ids.stream()
                .map(id -> (TimeSeqBo<T>) ruleEngineMetaData.getBizRuleById(id))
                .filter(Objects::nonNull)
                .map(bo -> bo.getVersionByDate(context.getChainDate()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Null is also returned when ids were found but every one was filtered out. For example,
        // with ids {3, 8} where 3 is unknown and 8 has no version on the chain date, the result is
        // null.
        if (CollectionUtils.isEmpty(collect)){
            logger.info("{}rule is empty",planEnty.getClass());
            return null;
        }
        return collect;
    }

    /**
     * 获取规则引擎的规则结果
     * @param ruleEngineEnum
     * @param context
     * @param planEnty
     * @return
     */
    public static Set<Object> getConfigByPolicyResult(RuleEngineEnum ruleEngineEnum, TieContextStd context, TimeSeqVersion planEnty,String tag) {
        RuleParam ruleParam = new RuleParam(ruleEngineEnum.getSceneNumber(), ruleEngineEnum.getBizApp(),
                planEnty.getId());
        ruleParam.setScenePlanName(ruleEngineEnum.getScenePlanName());
        // 调用规则引擎获取结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        logger.debug("{}匹配的规则引擎结果{}",planEnty.getClass(),policyResults);
        // 拿到实体匹配的结果值
        Set<Object> ids = RuleEngineService.getEnumsByTag(policyResults, tag);
        // Drops a null entry, so callers never see null among the returned values.
        ids.remove(null);
        return ids;
    }

    /**
     * 根据方案id判断是否关联了规则引擎
     * @return boolean
     */
    public static boolean isRuleEngineByPlanID(long id){
        // Queries the association for this single id. Only a mapped value equal to "2" counts as
        // associated; any other value, or a missing entry, gives false.
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Lists.newArrayList(id));
        if ("2".equals(ruleSetMap.get(id))) {
            return true;
        }
        return false;
    }

    /**
     * 获取增减规则
     *
     * @param perAttPeriod
     */
    public static IncrDecrRule getIncrRuleEngineRule(TieAttPeriodContext tieAttPeriodContext, IncrDecrPlan incrDecrPlan, PerAttPeriod perAttPeriod) {
        // Uses the idp scene of the enum and the increase/decrease plan's id. The engine call also
        // receives the attendance period.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.idp.getSceneNumber(), RuleEngineEnum.idp.getBizApp(),
                incrDecrPlan.getId());
        // 调用规则引擎获取结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, tieAttPeriodContext, perAttPeriod);
        // Ids are read from the "wtp_incdecrules" entry of each result, in the order the engine
        // returned them.
        List<Long> ids = getIncrDecrRuleIds(policyResults, "wtp_incdecrules");
        RuleEngineMetaData ruleEngineMetaData = tieAttPeriodContext.getRuleEngineMetaData();

        // The first id known to the metadata decides the result, and later ids are not tried. For
        // ids [5, 9] where only 9 is known, the version of 9 on the period date is returned, and
        // that version may itself be null.
        for (Long id : ids) {
            TimeSeqBo<IncrDecrRule> bizRuleById = (TimeSeqBo) ruleEngineMetaData.getBizRuleById(id);
            if (null != bizRuleById) {
                return bizRuleById.getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
            }
        }
        return null;
    }


    /**
     * 获取公式规则
     * @param context
     * @param formulaPlan
     * @param chainDate
     * @return
     */
    public static FormulaRulePackage getFormulaRuleEngineRule(TieContextStd context, FormulaPlanPackage formulaPlan, LocalDate chainDate) {
        // The plan id is taken from the formula plan's time-sequence info, not from the plan
        // object itself.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.formula.getSceneNumber(), RuleEngineEnum.formula.getBizApp(), formulaPlan.getTimeSeqInfo().getId());
        ruleParam.setScenePlanName(RuleEngineEnum.formula.getScenePlanName());
        // 调用规则引擎获取结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam,context);
        List<Long> ids = getIncrDecrRuleIds(policyResults, "wtp_formularule");
        // In this overload the metadata is read from the context's "RULE_ENGINE" init parameter
        // rather than through ContextUtil.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData)context.getInitParam("RULE_ENGINE");
        // First match wins, as in the increase/decrease lookup; the version is taken on the
        // chainDate the caller passes in.
        for (Long id : ids) {
            TimeSeqBo<FormulaRulePackage> bizRuleById = (TimeSeqBo) ruleEngineMetaData.getBizRuleById(id);
            if (null != bizRuleById) {
                return bizRuleById.getVersionByDate(chainDate);
            }
        }
        return null;
    }

    /**
     * 获取公式规则
     *
     * @param perAttPeriod
     */
    public static FormulaRulePackage getFormulaRuleEngineRule(TieAttPeriodContext tieAttPeriodContext, FormulaPlanPackage formulaPlan, PerAttPeriod perAttPeriod) {
        // Same lookup as the context overload, but the engine call and the version date both come
        // from the attendance period.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.formula.getSceneNumber(), RuleEngineEnum.formula.getBizApp(), formulaPlan.getTimeSeqInfo().getId());
        ruleParam.setScenePlanName(RuleEngineEnum.formula.getScenePlanName());
        // 调用规则引擎获取结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam,tieAttPeriodContext, perAttPeriod);
        List<Long> ids = getIncrDecrRuleIds(policyResults, "wtp_formularule");
        RuleEngineMetaData ruleEngineMetaData = tieAttPeriodContext.getRuleEngineMetaData();

        for (Long id : ids) {
            TimeSeqBo<FormulaRulePackage> bizRuleById = (TimeSeqBo) ruleEngineMetaData.getBizRuleById(id);
            if (null != bizRuleById) {
                return bizRuleById.getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
            }
        }
        return null;
    }


    /**
     * When a policy result has no rule results, its default results are read instead. Otherwise
     * every rule result's match results are read. Ids are appended in order into a linked list,
     * and duplicates are kept.
     */
    public static List<Long> getIncrDecrRuleIds(List<PolicyResult> policyResults, String ruleEntity) {
        List<Long> ruleIds = Lists.newLinkedList();
        for (PolicyResult policyResult : policyResults) {
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get(ruleEntity);
                parseResultObj(obj, ruleIds);
                continue;
            }
            for (RuleResult ruleResult : policyResult.getRuleResults()) {
                Object obj = ruleResult.getMatchResults().get(ruleEntity);
                parseResultObj(obj, ruleIds);
            }
        }
        return ruleIds;
    }

    /**
     * Accepts a single DynamicObject, a DynamicObjectCollection or a DynamicObject array, and
     * appends each element's "id". A null or any other type adds nothing.
     */
    private static void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll((Collection) ((DynamicObjectCollection) obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[]) obj).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
    }
}
