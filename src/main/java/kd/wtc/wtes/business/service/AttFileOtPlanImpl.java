/*
 * Assembles overtime plan time sequences. History rows of the OTP plan entity are fetched for the
 * ids and the request's date range. The overwork rules they reference are then fetched by history,
 * and the time-cut records by plain id. For each plan id, OtCalcHelper.getPlanList joins that
 * plan's versions with both maps and the two dates into a TimeSeqAvailableBo.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.OtAttPackage;

/**
 * <p>考勤对象中的加班计算方案（结构化）</p>
 */
public class AttFileOtPlanImpl implements IAttFilePlan {

    private static final String WTP_OTRULE = "wtp_overworkrule";

    @Override
    public Map<Long, TimeSeqBo<OtAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds,
                                                                InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        Map<Long, TimeSeqBo<OtAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        DynamicObject[] otPlanList = InitHelper.getHisDyArr(AttFilePlanEnum.OTP.getEntityNumber(), fileEntryIds, startDate, endDate);
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(otPlanList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // Rule and time-cut ids are taken from every plan version. If a version in the window
        // changed its reference, both the old and the new target are loaded.
        Set<Long> ruleIdList = getIdList(otPlanList, "overworkrule");
        Set<Long> timecutIdList = getIdList(otPlanList, "timecut");
        // Time cuts are loaded by id with no date window, so timecutDyMap groups current rows by
        // id. The plan and rule maps, by contrast, group history versions by boid.
        DynamicObject[] timecutDyms = new HRBaseServiceHelper("wtp_timecut").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", timecutIdList)});
        Map<Long, List<DynamicObject>> timecutDyMap = Arrays.stream(timecutDyms).collect(Collectors.groupingBy(info -> info.getLong("id")));
        DynamicObject[] otRuleHisList = InitHelper.getHisDyArr(WTP_OTRULE, ruleIdList, startDate, endDate);
        // Rule versions are keyed by boid, so getPlanList can find every version of a plan's
        // referenced rule.
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(otRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));
        for (Long planId : fileEntryIds) {
            List<DynamicObject> dynamicObjectList = planMap.get(planId);
            // A plan id with no history row in the range gets no key in the result, rather than an
            // empty sequence.
            if (null != dynamicObjectList) {
                resultMap.put(planId, new TimeSeqAvailableBo<>(OtCalcHelper.getPlanList(dynamicObjectList, ruleHisMap, timecutDyMap, startDate, endDate)));
            }
        }
        return resultMap;
    }

    /**
     * Reads each plan version's referenced id for the given field through
     * HistoryEntityUtils.getDynamicObjectFieldId, and deduplicates the ids in a set so each target
     * is queried once.
     */
    private Set<Long> getIdList(DynamicObject[] otPlanHisList, String fieldName) {
        Set<Long> idList = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject otPlanHis : otPlanHisList) {
            long id = HistoryEntityUtils.getDynamicObjectFieldId(otPlanHis, fieldName);
            idList.add(id);
        }
        return idList;
    }
}
