/*
 * Loads the history rows of travel plans (wtp_taplan) and travel rules (wtp_tarvelrule) for a date
 * range and turns them into time-sequence BOs keyed by each row's boid. getTravelPlanTimeSeqBo
 * groups plan rows by boid and collects their rule ids. It loads those rules through
 * getTravelRuleTimeSeqBo, then wraps each plan row in a TbAttPackage that carries its rule
 * sequence. Rule rows are grouped the same way, and each row becomes a TravelRule whose entries
 * are read from its entryentity collection by getTravelEntry. No state is kept between calls.
 */
package kd.wtc.wtes.business.model.util;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.rltl.TravelType;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 出差生成时间序列BO辅助类
 */
public class TravelEntityUtils {

    /** 原始字段属性 */
    private static final String ORIGINALATT = "originalatt";
    /** 取整规则 */
    private static final String ROUNDRULE = "roundrule";
    /** 取整字段属性 */
    private static final String ROUNDATT = "roundatt";
    /** 日期范围条件 */
    private static final String DATERANGECONDITION = "daterangecondition";

    /** 出差数据来源实体属性 */
    private static final String TRIPSOURCE_PROPERTY = "tripsource.id";

    /**
     * 获取出差安排(wtp_taplan)的时间序列实体
     * @param planIds 需要查询的数据ID集合
     * @return 时间序列实体TimeSeqBo<TbAttPackage>
     */
    public static Map<Long, TimeSeqBo<TbAttPackage>> getTravelPlanTimeSeqBo(Set<Long> planIds, LocalDate startDate, LocalDate endDate) {
        // 待查询的出差安排(wtp_taplan)
        Map<Long, TimeSeqBo<TbAttPackage>> result = new HashMap<>(planIds.size());
        // The query condition is built by TimeSeqEntityGenerateUtils from the requested ids and
        // the date range. The result, however, is keyed by the boid read from each loaded row.
        HRBaseServiceHelper planHisServiceHelper = new HRBaseServiceHelper("wtp_taplan");
        DynamicObject[] hisPlanArray = planHisServiceHelper.loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(planIds, startDate, endDate));
        // 待查询的出差规则ID
        Set<Long> ruleIds = new HashSet<>();
        // <fid, List<分录>> fid(出差安排id)
        Map<Long, List<DynamicObject>> hisPlanCluster = new HashMap<>(planIds.size());
        // Rows sharing a boid are versions of one plan and are appended in the order the array
        // returns them. For example, rows (boid 7, id 70) and (boid 7, id 71) give 7 -> [row 70,
        // row 71].
        for (DynamicObject hisPlan : hisPlanArray) {
            long fid = hisPlan.getLong("boid");
            // getOrDefault only supplies a fresh list for a boid seen for the first time. The put
            // is needed because that fresh list is not otherwise stored in the map.
            List<DynamicObject> list = hisPlanCluster.getOrDefault(fid, new LinkedList<DynamicObject>());
            list.add(hisPlan);
            hisPlanCluster.put(fid, list);
            // Rule ids from every version are gathered before any plan is built, so all rules are
            // loaded in one call below, and a rule shared by many plans appears once in the set.
            collectRuleIds(hisPlan, ruleIds);
        }

        // 查询出差规则列表
        Map<Long, TimeSeqBo<TravelRule>> ruleBoMap = getTravelRuleTimeSeqBo(ruleIds, startDate, endDate);
        for (Map.Entry<Long, List<DynamicObject>> entry : hisPlanCluster.entrySet()) {
            // Each version is built with isTimeSeq true so that ofMultiTimeSeq can combine the
            // versions into one sequence per plan.
            List<TbAttPackage> hisSeqList = entry.getValue().stream()
                    .map(hisPlan -> generateTravelPlan(hisPlan, ruleBoMap, true))
                    .collect(Collectors.toList());
            result.put(entry.getKey(),TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }

        return result;
    }

    /**
     * 收集出差规则id
     * @param plan 出差安排历史数据
     * @param ruleIds 出差规则ID集合
     */
    private static void collectRuleIds(DynamicObject plan, Set<Long> ruleIds) {
        ruleIds.add(plan.getLong("triprule.id"));
    }

    /**
     * 利用出差安排wtp_taplan数据构建时间序列实体
     * @param plan 出差安排历史数据
     * @param ruleBoMap 出差规则
     * @param isTimeSeq 是否为时间序列
     * @return TbAttPackage包装类
     */
    private static TbAttPackage generateTravelPlan(DynamicObject plan, Map<Long, TimeSeqBo<TravelRule>> ruleBoMap, boolean isTimeSeq) {
        long id = plan.getLong("id");
        String number = plan.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan);
        // With isTimeSeq false the package is built from id and number only, without the
        // time-sequence info.
        TbAttPackage.Builder builder = isTimeSeq ? TbAttPackage.withTimeSeq(id, number, timeSeqEntity) : TbAttPackage.withUnTimeSeq(id, number);
        // 区分出差安排来源
        if(!PolicyResultHelp.isRuleEngineByPlanID(id)){
            Long ruleId = plan.getLong("triprule.id");
            TimeSeqBo<TravelRule> travelRuleBo = ruleBoMap.get(ruleId);
            // When no rule sequence is found for that id, the package is built with no rule
            // attached.
            if (travelRuleBo != null) {
                builder.addTravelRuleBo(travelRuleBo);
            }
        }else {
            builder.addTravelRuleBo(new TimeSeqAvailableBo());
        }
        return builder.build();
    }

    /**
     * 获取出差规则(wtp_tarvelrule)的时间序列实体
     * @param ruleIds 需要查询的规则ID
     * @param startDate 查询起始日期
     * @param endDate 查询结束日期
     * @return 时间序列实体TimeSeqBo<TravelRule>
     */
    public static Map<Long, TimeSeqBo<TravelRule>> getTravelRuleTimeSeqBo(Set<Long> ruleIds, LocalDate startDate, LocalDate endDate) {
        Map<Long, TimeSeqBo<TravelRule>> result = new HashMap<>(ruleIds.size());
        HRBaseServiceHelper rulesHisServiceHelper = new HRBaseServiceHelper("wtp_tarvelrule");
        // Same query pattern as for plans: ids plus date range, with the result grouped by boid
        // below.
        DynamicObject[] hisRuleArray = rulesHisServiceHelper.loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(ruleIds, startDate, endDate));
        // 出差规则分录ID
        Set<Long> travelEntrieIds = new HashSet<>();
        // 调用方法收集出差规则分录Id
        collectTravelEntrieIds(hisRuleArray, travelEntrieIds);
        // fid(出差规则id)
        Map<Long, List<DynamicObject>> hisRuleCluster = new HashMap<>(ruleIds.size());
        // Versions of one rule are grouped under its boid, keeping array order, exactly as plan
        // rows are grouped above.
        for (DynamicObject hisRule : hisRuleArray) {
            long fid = hisRule.getLong("boid");
            List<DynamicObject> list = hisRuleCluster.getOrDefault(fid, new LinkedList<DynamicObject>());
            list.add(hisRule);
            hisRuleCluster.put(fid, list);
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : hisRuleCluster.entrySet()) {
            List<TravelRule> hisSeqList = entry.getValue().stream()
                    .map(hisRule -> generateTravelRule(hisRule, true))
                    .collect(Collectors.toList());
            result.put(entry.getKey(),TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }
        return result;
    }

    /**
     * 从历史出差规则信息中，收集出差类别数据
     */
    private static void collectTravelType(DynamicObject rule, Map<Long, TravelType> travelTypeMap) {
        // When two entries share a type id, the later entry replaces the earlier one in the map.
        for (DynamicObject entryDy : rule.getDynamicObjectCollection("entryentity")) {
            long typeId = entryDy.getLong("traveltype.id");
            String number = entryDy.getString("traveltype.number");
            travelTypeMap.put(typeId , TravelType.of(typeId, number));
        }
    }

    /**
     * 从历史出差规则信息中，收集出差规则分录
     * 只收集分录
     */
    private static void collectTravelEntrieIds(DynamicObject[] hisRuleArray, Set<Long> travelEntrieIds) {
        for (DynamicObject hisRule : hisRuleArray) {
            hisRule.getDynamicObjectCollection("entryentity")
                    .forEach(entry -> travelEntrieIds.add(entry.getLong("id")));
        }
    }

    /**
     * 时间序列实体生成
     * @param rule wtp_tarvelrule数据实体
     * @param isTimeSeq 是否为时间序列
     * @return 出差规则时间序列实体
     */
    private static TravelRule generateTravelRule(DynamicObject rule, boolean isTimeSeq) {
        long id = rule.getLong("id");
        String number = rule.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule);
        // Without a time sequence the rule is created with null time info.
        TravelRule travelRule = isTimeSeq ? new TravelRule(id, number, timeSeqEntity) : new TravelRule(id, number, null);
        // Entries are read from this row, so each rule version carries its own entry list.
        travelRule.setTravelEntries(getTravelEntry(rule));
        return travelRule;
    }

    /**
     * 从出差规则原始数据中，获取规则分录信息
     * @param rule 出差规则，分录信息暂且还在实体内部
     * @return 规则分录信息
     */
    private static List<TravelEntry> getTravelEntry(DynamicObject rule) {
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        List<TravelEntry> resultList = Lists.newArrayListWithCapacity(entryEntity.size());

        for (DynamicObject entryDy : rule.getDynamicObjectCollection("entryentity")) {
            long typeId = entryDy.getLong("traveltype.id");
            String number = entryDy.getString("traveltype.number");
            // Each entry's id is stored both as a long and as a string. The original attribute,
            // round attribute and round rule references become the referenced id, or 0 when the
            // reference is empty. The date-range condition and limit scope are copied as strings,
            // and the trip source is read as an id through tripsource.id.
            TravelEntry travelEntry = TravelEntry.of(entryDy.getLong("id"), entryDy.getString("id"))
                    .setOriAtt(entryDy.getDynamicObject(ORIGINALATT) != null ? entryDy.getDynamicObject(ORIGINALATT).getLong("id") : 0L)
                    .setRoundAtt(entryDy.getDynamicObject(ROUNDATT) != null ? entryDy.getDynamicObject(ROUNDATT).getLong("id") : 0L)
                    .setRoundWrapper(entryDy.getDynamicObject(ROUNDRULE) != null ? entryDy.getDynamicObject(ROUNDRULE).getLong("id") :0L)
                    .setCondition(entryDy.getString(DATERANGECONDITION))
                    .setTimeSource(entryDy.getLong(TRIPSOURCE_PROPERTY))
                    .setLimitScope(entryDy.getString("limitscope"))
                    .setTravelType(TravelType.of(typeId, number));
            resultList.add(travelEntry);
        }
        return resultList;
    }

    /**
     * Returns the number of the first entity, or an empty string when CollectionUtils reports the
     * list empty.
     */
    private static String getConditionNum(List<Entity> entrys) {
        if (CollectionUtils.isEmpty(entrys)) {
            return "";
        }
        return entrys.get(0).getNumber();
    }

}
