/*
 * Fetches travel rule time sequences for the requested ids over the request's date range through
 * TravelEntityUtils.getTravelRuleTimeSeqBo.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.util.TravelEntityUtils;

public class TravelRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        Map<Long, TimeSeqBo<TravelRule>> travlRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());
        // The helper's map replaces the presized one from the previous line, so the result holds
        // exactly the entries the helper returns.
        travlRuleMap = TravelEntityUtils.getTravelRuleTimeSeqBo(ruleIds, startDate, endDate);
        return travlRuleMap;
    }
}
