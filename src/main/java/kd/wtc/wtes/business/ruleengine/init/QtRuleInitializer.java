/*
 * Builds a QTRule time sequence per rule id in two phases with one AttFileQtPlanImpl. First,
 * buildQtContextByRule fills a single shared QTContext for all the ids at once. Then
 * buildQtRuleByRuleId builds each rule from that context.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlqt.QTContext;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.service.AttFileQtPlanImpl;

public class QtRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        Map<Long, TimeSeqAvailableBo<QTRule>> qtRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());
        QTContext context = new QTContext();
        AttFileQtPlanImpl attFileQtPlan = new AttFileQtPlanImpl();

        // This must run before the loop, because the per-id builder is given only the context and
        // its rule id.
        attFileQtPlan.buildQtContextByRule(ruleIds, initRequest, context);

        for (Long ruleId : ruleIds){
            qtRuleMap.put(ruleId, attFileQtPlan.buildQtRuleByRuleId(ruleId, context));
        }
        return qtRuleMap;
    }
}
