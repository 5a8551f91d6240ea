/*
 * Builds a time-sequenced rule for each id of the "wtp_varule" entity together with the dated
 * versions of the records those rules refer to. Rule history rows are loaded and grouped by
 * "boid". The ids of referenced base-set records and deduction rules are gathered from those rows,
 * and the history of each is loaded for the same date range and grouped the same way.
 * VaCalHelper.dealOneRule then assembles each rule from its own rows plus the two shared
 * referenced-record maps.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {

        // 规则条目
        Map<Long, TimeSeqAvailableBo<VaRulePackage>> businessRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());
        LocalDate startDate = initParamRequest.getStartDate();
        LocalDate endDate = initParamRequest.getEndDate();
        DynamicObject[] vaRuleHisList = VaCalHelper.getHisDyArr("wtp_varule", ruleIds, startDate, endDate);
        // A rule with several dated versions has several rows in its list.
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));

        // 基础设置 create base set rule map by ruleIds
        Map<String, Set<Long>> f7IdMaps = VaCalHelper.getF7IdMaps(vaRuleHisList);
        // The same keys, "vabasesetid" and "deductrule", later label the matching history maps in
        // f7Maps.
        Set<Long> vaBaseSetIds = f7IdMaps.get("vabasesetid");
        // 基础设置支持日期版本，规则加载时，加载对应历史版本
        DynamicObject[] vaBaseSetHisList = VaCalHelper.getHisDyArr("wtp_vabaseset", vaBaseSetIds, startDate, endDate);
        Map<Long, List<DynamicObject>> baseSetHisListMap = Arrays.stream(vaBaseSetHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        // 转调扣款规则，支持日期版本，规则加载时，加载对应历史版本，
        Map<Long, List<DynamicObject>> deductRuleHisMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> deductionRuleIds = f7IdMaps.get("deductrule");
        // Deduction history is queried only when some rule refers to a deduction rule. Otherwise
        // the empty map created above is passed on.
        if (WTCCollections.isNotEmpty(deductionRuleIds)) {
            DynamicObject[] deductRuleHisList = VaCalHelper.getHisDyArr("wtp_qtdeducrule", deductionRuleIds, startDate, endDate);
            deductRuleHisMap = Arrays.stream(deductRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));
        }
        // 逐条规则处理
        for (Long ruleId : ruleIds) {
            // A new outer map is made for each rule, but its two values are the same shared
            // grouped maps for every rule.
            Map<String, Map<Long, List<DynamicObject>>> f7Maps = new HashMap<>(16);
            f7Maps.put("vabasesetid", baseSetHisListMap);
            f7Maps.put("deductrule", deductRuleHisMap);
            businessRuleMap.put(ruleId, VaCalHelper.dealOneRule(ruleHisListMap, ruleId, f7Maps));
        }
        return businessRuleMap;
    }
}
