/*
 * Builds, for each requested attendance-file id, a time sequence of vacation-calculation plan
 * versions, together with the rule, base-setting and deduction-rule versions they reference, all
 * limited to the init request's start and end dates. Plan history rows are loaded first and
 * grouped by boid. Their version ids drive a rule-engine association lookup, and their varule
 * references drive the rule history load. The rule rows then yield the F7 ids for base settings
 * and deduction rules, whose histories are grouped by boid into a map keyed by F7 field name.
 * VaCalHelper.getPlanHisList combines these pieces for each plan.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.VaAttPackage;

/**
 *
 * <p>AttFileVaPlanImpl - 档案休假计算配置详情包</p>
 *
 **/
public class AttFileVaPlanImpl implements IAttFilePlan {

    private static final Log log = LogFactory.getLog(AttFileVaPlanImpl.class);

    @Override
    public Map<Long,TimeSeqAvailableBo<VaAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest){
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        log.debug("休假计算配置详情包配置逻辑开始。。。");
        // Presized to the input count as an upper bound; input ids with no plan versions get no
        // entry, so the result may be smaller than fileEntryIds.
        Map<Long,TimeSeqAvailableBo<VaAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        //获取方案主表时间轴
        DynamicObject[] vaPlanHisList = VaCalHelper.getHisDyArr(AttFilePlanEnum.VP.getEntityNumber(), fileEntryIds, startDate, endDate);
        //根据父档案分组
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(vaPlanHisList)
                .collect(Collectors.groupingBy((dy) -> dy.getLong("boid")));

        // The version id of every plan row, not its boid, keys the rule-engine association map, so
        // each plan version can carry its own rule set string.
        List<Long> planVersionIds = Arrays.stream(vaPlanHisList)
                .map(hisPlan -> hisPlan.getLong("id"))
                .collect(Collectors.toList());
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);

        // Plan rows without a varule reference add nothing here, so rule history is loaded only
        // for rules that some plan version points to.
        Set<Long> ruleIdList = getRuleIdList(vaPlanHisList);
        //获取规则主表时间轴
        DynamicObject[] vaRuleHisList = VaCalHelper.getHisDyArr("wtp_varule", ruleIdList, startDate, endDate);
        //根据规则父档案分组
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));

        Map<String, Set<Long>> f7IdMaps = VaCalHelper.getF7IdMaps(vaRuleHisList);
        Set<Long> vaBaseSetIds = f7IdMaps.get("vabasesetid");
        //获取基准设置主表时间轴
        DynamicObject[] vaBaseSetHisList = VaCalHelper.getHisDyArr("wtp_vabaseset", vaBaseSetIds, startDate, endDate);
        //根据基准设置父档案分组
        Map<Long, List<DynamicObject>> baseSetHisListMap = Arrays.stream(vaBaseSetHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        //获取扣减规则时间轴：通过f7字段过滤
        Map<Long, List<DynamicObject>> deductRuleHisMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> deductionRuleIds = f7IdMaps.get("deductrule");
        // The deduction history query runs only when some rule names a deduction rule; otherwise
        // deductRuleHisMap stays the empty map created above, so f7Maps still gets a deductrule
        // entry.
        if (WTCCollections.isNotEmpty(deductionRuleIds)){
            DynamicObject[] deductRuleHisList = VaCalHelper.getHisDyArr("wtp_qtdeducrule", deductionRuleIds, startDate, endDate);
            deductRuleHisMap = Arrays.stream(deductRuleHisList)
                    .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        }
        // Keys match the F7 field names returned by getF7IdMaps, pairing each field with the
        // boid-grouped history of the records it references.
        Map<String,Map<Long,List<DynamicObject>>> f7Maps = new HashMap<>();
        f7Maps.put("vabasesetid",baseSetHisListMap);
        f7Maps.put("deductrule",deductRuleHisMap);

        for (Long planId : fileEntryIds) {
            // The lookup is by boid: an input id whose plan had no version in the date range gives
            // null and is skipped rather than mapped to an empty sequence.
            List<DynamicObject> dynamicObjectList = planMap.get(planId);
            if (( null == dynamicObjectList )) {
                continue;
            }
            resultMap.put(planId, new TimeSeqAvailableBo<>(VaCalHelper.getPlanHisList(dynamicObjectList,ruleHisListMap,ruleSetMap,f7Maps)));
        }
        log.debug("休假计算配置详情包配置逻辑结束。。。。");
        return resultMap;
    }

    private Set<Long> getRuleIdList(DynamicObject[] vaPlanHisList) {
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject vaPlanHis : vaPlanHisList) {
            DynamicObject vaRule = vaPlanHis.getDynamicObject("varule");
            if (Objects.nonNull(vaRule)) {
                ruleIdList.add(vaRule.getLong("id"));
            }
        }
        return ruleIdList;
    }



}
