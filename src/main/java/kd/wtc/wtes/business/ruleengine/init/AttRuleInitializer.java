/*
 * Builds attendance-plan rule sequences through AttPlanInitService over the widest span of
 * attendance periods, not over the request's own start and end dates.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;

public class AttRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        // The caller must store an AttPeriodTable under "ATT_PERIOD" in the init params. A missing
        // entry fails at the next call, and another type fails at this cast.
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParamRequest.getInitParams().get("ATT_PERIOD");
        return AttPlanInitService.getInstance().buildRule(ruleIds, attPeriodTable.getMinAttPeriodBeginDate(),
                attPeriodTable.getMaxAttPeriodEndDate());
    }
}
