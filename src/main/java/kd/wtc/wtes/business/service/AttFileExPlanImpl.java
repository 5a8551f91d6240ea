/*
 * Loads history rows of the EXS plan entity for the given ids within the request's start and end
 * dates. It then loads the rules those rows reference and the config items under those rules. From
 * these it assembles a TimeSeqAvailableBo of ExAttPackage for each plan id. Scheme and rule rows
 * are grouped by boid, so each id maps to all of its versions. ExCalHelper.getExSchemeHisList
 * receives one id's scheme versions together with the whole rule and config maps, and does the
 * joining.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlex.ExCalHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.ExAttPackage;

/**
 * <p>考勤对象中的另算制度方案（结构化）</p>
 *
 */
public class AttFileExPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqAvailableBo<ExAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // 查询结构化数据
        // 另算方案
        Map<Long, TimeSeqAvailableBo<ExAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        //多行表格
        DynamicObject[] exSchemeHisArr = ExCalHelper.getHisDyArr(AttFilePlanEnum.EXS.getEntityNumber(), fileEntryIds, startDate, endDate);
        //多行表格，按boid分组
        Map<Long, List<DynamicObject>> schemeHisMap = Arrays.stream(exSchemeHisArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        //另算规则id
        Set<Long> ruleIdHisSet = getRuleIdList(exSchemeHisArr);
        //另算规则
        DynamicObject[] exRuleHisArr = ExCalHelper.getHisDyArr("wtp_exrule", ruleIdHisSet, startDate, endDate);
        // Rule versions are keyed by boid, so the rule.id on a scheme version can find every
        // version of that rule in the window.
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(exRuleHisArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        //另算规则下的配置项
        Map<Long, List<DynamicObject>> configHisMap = ExCalHelper.getExConfMap(startDate, endDate, exRuleHisArr);
        for (Long schemeId : fileEntryIds) {
            List<DynamicObject> dynamicObjectList = schemeHisMap.get(schemeId);
            // An id with no scheme history row in the range is left out of the result map rather
            // than mapped to an empty sequence. Callers must therefore expect missing keys.
            if (null != dynamicObjectList) {
                resultMap.put(schemeId, new TimeSeqAvailableBo<>(ExCalHelper.getExSchemeHisList(schemeHisMap.get(schemeId), ruleHisMap, configHisMap)));
            }
        }
        return resultMap;
    }

    /**
     * Collects the rule.id of every scheme version into a set. A rule shared by several schemes or
     * versions is therefore queried only once.
     */
    private Set<Long> getRuleIdList(DynamicObject[] exSchemeHisList) {
        Set<Long> ruleIdSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject exSchemeHis : exSchemeHisList) {
            ruleIdSet.add(exSchemeHis.getLong("rule.id"));
        }
        return ruleIdSet;
    }
}
