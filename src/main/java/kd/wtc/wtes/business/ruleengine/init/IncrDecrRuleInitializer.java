/*
 * Passes the requested ids and the request's start and end dates straight to IncrDecrEntityUtils,
 * which builds and returns the per-rule time sequences. There is no grouping or per-id loop here,
 * unlike the history-based initializers.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.util.IncrDecrEntityUtils;

public class IncrDecrRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        LocalDate startDate = initParamRequest.getStartDate();
        LocalDate endDate = initParamRequest.getEndDate();
        return IncrDecrEntityUtils.getIncrDecrRuleTimeSeqBo(ruleIds, startDate, endDate);
    }
}
