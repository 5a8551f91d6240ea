/*
 * Builds, for each requested plan id, a time sequence of plan versions within the init request's
 * date range, where each version can carry its own supplement rule version sequence. Plan versions
 * are loaded first. The rule ids referenced by direct-rule versions are then collected, and those
 * rule versions are loaded in one batch for the same range. Both result sets are grouped by boid,
 * and each plan's versions become AdPlanPackage objects wrapped in a TimeSeqAvailableBo.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttFileAdPlanImpl implements IAttFilePlan{

    private static final Log LOG = LogFactory.getLog(AttFileAdPlanImpl.class);

    @Override
    public Map<Long, TimeSeqBo<AdPlanPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        LOG.debug("AttFileAdPlanImpl.getAttFilePlanSeq begin");
        // Sized to the requested ids, but an id with no plan version in range is left out of the
        // map rather than mapped to an empty sequence.
        Map<Long, TimeSeqBo<AdPlanPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        //获取方案的版本数据
        DynamicObject[] adPlanArr = InitHelper.getHisDyArr(AttFilePlanEnum.AD.getEntityNumber(), fileEntryIds, startDate, endDate);
        // All history versions of one plan share a boid, so this grouping gathers a plan's
        // versions together. The requested ids are later looked up against these boid keys.
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(adPlanArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        //获取补卡规则的版本数据
        Set<Long> ruleIdList = getAdRuleIdList(adPlanArr);
        DynamicObject[] adRuleHisArr = InitHelper.getHisDyArr("wtp_supplerule", ruleIdList, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(adRuleHisArr).collect(Collectors.groupingBy(info-> info.getLong("boid")));
        for (Long planId : fileEntryIds){
            List<DynamicObject> adPlanList = planMap.get(planId);
            if (CollectionUtils.isNotEmpty(adPlanList)){
                List<AdPlanPackage> attFilePlanPackageList = getPlanList(adPlanList, ruleHisMap);
                resultMap.put(planId, new TimeSeqAvailableBo<>(attFilePlanPackageList));
            }
        }
        return resultMap;
    }

    private List<AdPlanPackage> getPlanList(List<DynamicObject> adPlanList, Map<Long, List<DynamicObject>> ruleHisMap) {
        List<AdPlanPackage> planHis = Lists.newArrayListWithExpectedSize(adPlanList.size());
        for (DynamicObject planDy : adPlanList){
            // Versions that are not direct keep a null rule sequence. The flag is passed into
            // AdPlanPackage so the two kinds can be told apart.
            boolean isDirectRule = this.isDirectRule(planDy);
            TimeSeqAvailableBo<AdRulePackage> ruleBoVersionList = null;
            if (isDirectRule){
                Long ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(planDy, "rule");
                ruleBoVersionList = AdEntityUtils.getRule(ruleBoId, ruleHisMap);
            }
            // Each version gets its own time sequence info taken from its plan record, so the
            // packages stay ordered and bounded per version.
            TimeSeqInfo timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(planDy);
            long planId = planDy.getLong("id");
            String number = planDy.getString("number");
            AdPlanPackage adPlanPackage = new AdPlanPackage(planId, number, timeSeqEntity, ruleBoVersionList, isDirectRule);
            planHis.add(adPlanPackage);
        }
        return planHis;
    }

    private Set<Long> getAdRuleIdList(DynamicObject[] adPlanArr) {
        // An empty plan array gives an empty set, so the rule history lookup then runs with no
        // ids.
        if (adPlanArr == null || adPlanArr.length == 0){
            return new HashSet<>(0);
        }
        Set<Long> ruleIdSet = Sets.newHashSetWithExpectedSize(adPlanArr.length);
        for (DynamicObject planDy : adPlanArr) {
            if (isDirectRule(planDy)){
                ruleIdSet.add(HistoryEntityUtils.getDynamicObjectFieldId(planDy, "rule"));
            }
        }
        return ruleIdSet;
    }

    private boolean isDirectRule(DynamicObject planDy) {
        // Putting the constant first makes a null ruletype count as not direct instead of
        // throwing.
        return "1".equals(planDy.getString("ruletype"));
    }
}
