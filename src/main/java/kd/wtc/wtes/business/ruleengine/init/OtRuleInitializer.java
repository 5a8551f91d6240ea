/*
 * Builds a time-sequenced rule for each id of the "wtp_overworkrule" entity. All history rows in
 * the request's date range are fetched with a single InitHelper call and grouped by "boid".
 * OtCalcHelper.getRule then turns one rule's grouped rows into its sequence, and it also receives
 * the start and end dates.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;

public class OtRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();

        Map<Long, TimeSeqAvailableBo<OtRulePackage>> otRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());

        DynamicObject[] otRuleHisList = InitHelper.getHisDyArr("wtp_overworkrule", ruleIds, startDate, endDate);
        // The key is the rule's business-object id, so a rule with several dated versions maps to
        // a list of several rows.
        Map<Long, List<DynamicObject>> otRuleHisMap = Arrays.stream(otRuleHisList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // The loop runs over the requested ids, not the map keys, so ids without history still get
        // an entry.
        for (Long ruleId : ruleIds) {
            otRuleMap.put(ruleId, OtCalcHelper.getRule(ruleId, otRuleHisMap, startDate, endDate));
        }
        return otRuleMap;
    }
}
