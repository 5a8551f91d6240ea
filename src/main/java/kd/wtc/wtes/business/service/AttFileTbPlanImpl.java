/*
 * Returns TbAttPackage time sequences for the given ids. It passes them and the request's start
 * and end dates directly to TravelEntityUtils.getTravelPlanTimeSeqBo, with no checks or changes in
 * between.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.util.TravelEntityUtils;

/**
 * <p>考勤对象中的出差计算方案（结构化）</p>
 */
public class AttFileTbPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<TbAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        return TravelEntityUtils.getTravelPlanTimeSeqBo(fileEntryIds, startDate, endDate);
    }
}
