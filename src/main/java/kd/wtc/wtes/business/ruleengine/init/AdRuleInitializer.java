/*
 * Builds a time-sequenced rule for each requested id of the "wtp_supplerule" entity over the
 * request's start and end dates. All history rows in that range are loaded with one InitHelper
 * call and grouped by "boid". AdEntityUtils.getRule then turns each id's grouped rows into its
 * sequence.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;

public class AdRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<AdRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();

        Map<Long, TimeSeqAvailableBo<AdRulePackage>> adRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());

        DynamicObject[] adRuleHisList = InitHelper.getHisDyArr("wtp_supplerule", ruleIds, startDate, endDate);
        // Each key is a rule's business-object id, and a rule with several dated versions gets
        // several rows in its list.
        Map<Long, List<DynamicObject>> adRuleHisMap = Arrays.stream(adRuleHisList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // The loop runs over the requested ids, not the map keys, so an id with no history rows
        // still gets an entry.
        for(Long ruleId : ruleIds) {
            adRuleMap.put(ruleId, AdEntityUtils.getRule(ruleId, adRuleHisMap));
        }
        return adRuleMap;
    }
}
