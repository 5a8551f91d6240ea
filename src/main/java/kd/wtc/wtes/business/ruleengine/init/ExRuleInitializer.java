/*
 * Builds a time-sequenced rule for each id of the "wtp_exrule" entity over the request's date
 * range. History rows are read once through ExCalHelper and grouped by "boid". A second map of
 * related configuration rows is derived from the same array. Both maps go to ExCalHelper.getExRule
 * for every id.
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
import kd.wtc.wtes.business.executor.rlex.ExCalHelper;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;

public class ExRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        Map<Long, TimeSeqAvailableBo<ExRulePackage>> businessRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());

        LocalDate startDate = initParamRequest.getStartDate();
        LocalDate endDate = initParamRequest.getEndDate();
        DynamicObject[] bizRuleHisArr = ExCalHelper.getHisDyArr("wtp_exrule", ruleIds, startDate, endDate);
        Map<Long, List<DynamicObject>> bizRuleHisMap = Arrays.stream(bizRuleHisArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // This map is built once from the whole history array and shared by every id in the loop
        // below.
        Map<Long, List<DynamicObject>> exConfMap = ExCalHelper.getExConfMap(startDate, endDate, bizRuleHisArr);

        // An entry is added for every requested id, including ids with no history rows.
        for (Long ruleId : ruleIds) {
            businessRuleMap.put(ruleId, ExCalHelper.getExRule(ruleId, bizRuleHisMap, exConfMap));
        }
        return businessRuleMap;
    }
}
