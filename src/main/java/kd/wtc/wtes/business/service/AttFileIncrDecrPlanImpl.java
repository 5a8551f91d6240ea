/*
 * Returns IncrDecrPlan time sequences for the given plan ids. It hands the ids and the request's
 * start and end dates directly to IncrDecrEntityUtils.getIncrDecrPlanTimeSeqBo, with no filtering
 * or post-processing here.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.util.IncrDecrEntityUtils;

/**
 * <p>考勤对象中的增减调休方案（结构化）</p>
 */
public class AttFileIncrDecrPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<IncrDecrPlan>> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        return IncrDecrEntityUtils.getIncrDecrPlanTimeSeqBo(planIds, startDate, endDate);
    }
}
