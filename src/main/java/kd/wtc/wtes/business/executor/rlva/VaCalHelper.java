/*
 * Builds the in-memory absence (VA) plan and rule model from history records loaded as
 * DynamicObjects. getPlanHisList wraps each plan history with its time-sequence data and attaches
 * rule histories through dealOneRule. Each rule history becomes a VaRulePackage whose entry rows
 * turn into VaCalculateRule objects in createCalCulRule. The f7Maps argument passed down these
 * calls is read with the keys "vabasesetid" and "deductrule", the same keys getF7IdMaps fills with
 * ids, while getHisDyArr loads history records for a set of ids. Every history record handled here
 * must carry bsed, bsled, number, id and boid.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rlva.DeductionRulePackage;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description 缺勤（VA）通用计算
 */

public class VaCalHelper {
    private static final Log LOG = LogFactory.getLog(VaCalHelper.class);

    /**
     * 获取缺勤方案历史信息
     *
     * @param ofCurrPlanHisList
     * @param ruleHisListMap
     */
    @Deprecated
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap) {
        // Passes an empty rule-way map, so every plan's rule way is null and a rule is attached
        // whenever the plan references one.
        return getPlanHisList(ofCurrPlanHisList, ruleHisListMap, Maps.newHashMap());
    }

    /**
     * 获取缺勤方案历史信息
     *
     * @param ofCurrPlanHisList
     */
    @Deprecated
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap, Map<Long, String> ruleSetMap) {
        // With an empty f7Maps both lookups in createCalCulRule return null, so no calculation
        // rule gets base-set or deduction-rule packages.
        return getPlanHisList(ofCurrPlanHisList, ruleHisListMap, ruleSetMap, Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * Output keeps input order, one package per plan history; ruleSetMap is keyed by the plan
     * history's own id, not its boid.
     */
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap, Map<Long, String> ruleSetMap, Map<String,Map<Long,List<DynamicObject>>> f7Maps) {
        List<VaAttPackage> planHisList = Lists.newArrayListWithExpectedSize(ofCurrPlanHisList.size());

        for (DynamicObject planHis : ofCurrPlanHisList) {
            VaAttPackage vaAttPackage = new VaAttPackage(getTimeSeqEntity(planHis));
            String ruleWay = ruleSetMap.get(planHis.getLong("id"));

            vaAttPackage.setRuleWay(ruleWay);
            // A rule way of "2", compared ignoring case, leaves the package without a rule; any
            // other value, null included, attaches one only if the plan references a rule.
            if (!HRStringUtils.equalsIgnoreCase("2", ruleWay) && planHis.get("varule") != null) {
                DynamicObject vaRule = planHis.getDynamicObject("varule");
                TimeSeqAvailableBo<VaRulePackage> ruleBo = dealOneRule(ruleHisListMap, vaRule.getLong("id"),f7Maps);
                vaAttPackage.setVaRule(ruleBo);
            }

            planHisList.add(vaAttPackage);
        }

        return planHisList;
    }

    /**
     * 获取有效的缺勤规则
     *
     * @param ruleHisListMap 缺勤规则历史
     * @param ruleId         缺勤规则Id
     */
    @Deprecated
    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId) {
        return dealOneRule(ruleHisListMap, ruleId, Maps.newHashMapWithExpectedSize(16));
    }

    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId,Map<String,Map<Long,List<DynamicObject>>> f7Maps) {
        // An id with no histories gives an empty TimeSeqAvailableBo rather than null, so callers
        // always receive an object.
        List<DynamicObject> vaRuleHisList = ruleHisListMap.getOrDefault(ruleId, new ArrayList<>());
        List<VaRulePackage> rulePackageList = new ArrayList<>(10);

        for (DynamicObject vaRuleHis : vaRuleHisList) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaRuleHis);

            long id = vaRuleHis.getLong("id");
            String number = vaRuleHis.getString("number");
            // Each history version is kept with its own time-sequence window and its own list of
            // calculation rules.
            rulePackageList.add(
                    new VaRulePackage(id, number)
                            .setTimeSeqEntity(timeSeqEntity)
                            .setVaCalculateRules(buildVaRule(vaRuleHis, f7Maps)));
        }
        return new TimeSeqAvailableBo<>(rulePackageList);
    }

    /**
     * 处理缺勤计算规则
     *
     * @param vaRuleHis
     */
    private static List<VaCalculateRule> buildVaRule(DynamicObject vaRuleHis, Map<String,Map<Long,List<DynamicObject>>> f7Maps) {
        // Produces one VaCalculateRule per row of the rule's entryentity, in row order.
        DynamicObjectCollection calculateRules = vaRuleHis.getDynamicObjectCollection("entryentity");
        return calculateRules.stream().map(calculateRule -> createCalCulRule(vaRuleHis, calculateRule, f7Maps)).collect(Collectors.toList());
    }

    /**
     * 构建缺勤计算规则
     * @param vaRuleHis
     * @param dy
     */
    private static VaCalculateRule createCalCulRule(DynamicObject vaRuleHis, DynamicObject dy, Map<String,Map<Long,List<DynamicObject>>> f7Maps){
        // Either map may be missing; a null or empty map skips that package entirely and leaves
        // its setter uncalled.
        Map<Long, List<DynamicObject>> vaBaseSetMap = f7Maps.get("vabasesetid");
        Map<Long, List<DynamicObject>> deductionRuleMap = f7Maps.get("deductrule");
        String condition = dy.getString("daterangecondition");
        AccessDto accessDto = getAccessDto(condition); // 对象反序列化
        // Read once because it feeds both the rule and the deduction-history lookup below.
        long deductionRuleId = dy.getLong("deductrule.id");
        // Id and number come from the parent rule history, so every row of one rule shares them;
        // referenced items pass through getValueIFNonNull, so an unset reference becomes 0.
        VaCalculateRule vaCalculateRule = new VaCalculateRule()
                .setId((Long) vaRuleHis.getPkValue())
                .setNumber(vaRuleHis.getString("number"))
                .setOriginId(getValueIFNonNull(dy.getDynamicObject("vaitem")))
                .setVaTypeId(getValueIFNonNull(dy.getDynamicObject("vatype")))
                .setLimitJson(dy.getString("limitscope"))
                .setDateRangeId(dy.getLong("basedataid"))
                .setDateConditionAccessDto(accessDto)
                .setResultId(getValueIFNonNull(dy.getDynamicObject("resultitem")))
                .setRoundAttId(getValueIFNonNull(dy.getDynamicObject("roundruleitem")))
                .setRoundRuleId(getValueIFNonNull(dy.getDynamicObject("roundrule")))
                .setDeductionRuleId(deductionRuleId)
                .setQuota(dy.getBoolean("isquota"))

                .setTimeByDayItemId(dy.getLong("timebydayitem.id"))
                .setTimeByShiftItemId(dy.getLong("timebyshiftitem.id"));

        long vaBaseSetId = dy.getLong("vabasesetid.id");
        if(MapUtils.isNotEmpty(vaBaseSetMap)){
            // An id absent from a non-empty map gives an empty list and so an empty package
            // sequence, whereas an empty map sets nothing at all.
            List<DynamicObject> vaBaseSetHisList = vaBaseSetMap.getOrDefault(vaBaseSetId,new ArrayList<>());
            vaCalculateRule.setVaBaseSetPackageTimeSeqBo(dealOneBaseSet(vaBaseSetHisList));
        }
        if (MapUtils.isNotEmpty(deductionRuleMap)){
            // Looked up for every row; since getF7IdMaps gathers deduction ids only from quota
            // rows, a non-quota row finds histories only if its id was also loaded through some
            // quota row.
            List<DynamicObject> deductionRuleHisList = deductionRuleMap.getOrDefault(deductionRuleId,new ArrayList<>());
            vaCalculateRule.setVaDeductionRulePackageTimeSeqBo(dealOneDeductionRule(deductionRuleHisList));
        }
        return vaCalculateRule;
    }

    /**
     * 　处理基数规则
     * @param vaBaseSetHisList
     */
    private static TimeSeqAvailableBo<VaBaseSetPackage> dealOneBaseSet(List<DynamicObject> vaBaseSetHisList){
        List<VaBaseSetPackage> vaBaseSetPackageList = new ArrayList<>(10);
        for (DynamicObject vaBaseSetHis : vaBaseSetHisList) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaBaseSetHis);

            long id = vaBaseSetHis.getLong("id");
            String number = vaBaseSetHis.getString("number");
            VaBaseSetPackage vaBaseSetPackage = new VaBaseSetPackage(id, number);
            vaBaseSetPackage.setTimeSeqInfo(timeSeqEntity);
            vaBaseSetPackage.setHalfDayType(vaBaseSetHis.getString("halfdaytype"));
            vaBaseSetPackage.setTimeCalcType(vaBaseSetHis.getString("timecalctype"));
            vaBaseSetPackage.setContainOverTime(vaBaseSetHis.getBoolean("iscontainovertime"));

            vaBaseSetPackageList.add(vaBaseSetPackage);
        }
        return new TimeSeqAvailableBo<>(vaBaseSetPackageList);
    }

    /**
     * 　处理扣减规则
     * @param deductionRuleHisList
     */
    private static TimeSeqAvailableBo<DeductionRulePackage> dealOneDeductionRule(List<DynamicObject> deductionRuleHisList){
        // Only the time-sequence window, id and number are copied from each deduction-rule record.
        List<DeductionRulePackage> vaBaseSetPackageList = new ArrayList<>(10);

        for (DynamicObject deductionRuleHis : deductionRuleHisList) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(deductionRuleHis);

            long id = deductionRuleHis.getLong("id");
            String number = deductionRuleHis.getString("number");
            DeductionRulePackage deductionRulePackage = new DeductionRulePackage(id, number);
            deductionRulePackage.setTimeSeqInfo(timeSeqEntity);

            vaBaseSetPackageList.add(deductionRulePackage);
        }
        return new TimeSeqAvailableBo<>(vaBaseSetPackageList);
    }

    /**
     * Returns 0 for an unset reference; a set reference's primary key must be a Long, since the
     * cast unboxes it.
     */
    private static long getValueIFNonNull(DynamicObject target) {
        return target == null ? 0L : (long) target.getPkValue();
    }


    /**
     * A null or empty condition yields null, so the rule then has no date-condition DTO rather
     * than an empty one.
     */
    private static AccessDto getAccessDto(String condition) {
        AccessDto dateConditionAccessDto = null;
        if (HRStringUtils.isNotEmpty(condition)) {
            try {
                // A malformed JSON condition logs a warning and throws a parameter-validation
                // WtesException, which aborts building the whole plan list.
                dateConditionAccessDto = (AccessDto) SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
        return dateConditionAccessDto;
    }

    /**
     * Both dates go through getLocalDate, which dereferences them, so a record missing bsed or
     * bsled fails here.
     */
    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject entity) {
        LocalDate bsed = getLocalDate(entity.getDate("bsed"));
        LocalDate bsled = getLocalDate(entity.getDate("bsled"));

        return TimeSeqInfoImpl.with()
                .blsed(bsled)
                .bsed(bsed)
                .number(entity.getString("number"))
                .id(entity.getLong("id"))
                .bid(entity.getLong("boid"))
                .build();
    }

    private static LocalDate getLocalDate(Date date) {
        // Conversion uses the system time zone; for example, an instant at 23:30 UTC becomes the
        // next calendar day in a UTC+8 zone.
        return LocalDateTime.ofInstant(date.toInstant(), KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();
    }

    /**
     * 按实体编码加载历史数据
     *
     * @param number
     * @param planIdSet
     * @param startDate
     * @param endDate
     */
    public static DynamicObject[] getHisDyArr(String number, Set<Long> planIdSet, LocalDate startDate, LocalDate endDate) {
        // Zero ids are dropped only to decide whether to query; when every id is zero, no query
        // runs and an empty array comes back.
        Set<Long> newSet = planIdSet.stream().filter(key -> key != 0).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(newSet)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(number);
        // The query condition is built from the original set, zeros included, against the entity
        // named by number.
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(planIdSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * Returns true when the context holds no raw time buckets.
     */
    public static boolean checkEmpty(TieContextStd context) {
        return context.getRawTimeBuckets().isEmpty();
    }

    /**
     * 基数规则
     *
     * @param vaRuleHisList 缺勤规则历史
     */
    public static Set<Long> getBaseSetIdList(DynamicObject[] vaRuleHisList) {
        // Ids are gathered across every row of every rule history, and duplicates collapse into
        // one entry.
        Set<Long> baseSetIdList = Sets.newHashSetWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(vaRuleHisList)) {
            for (DynamicObject vaPlanHis : vaRuleHisList) {
                DynamicObjectCollection vaRuleEntity = vaPlanHis.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(vaRuleEntity)) {
                    baseSetIdList.addAll(
                            vaRuleEntity.stream()
                                    .map(entryEntity -> entryEntity.getLong("vabasesetid.id"))
                                    .collect(Collectors.toSet())
                    );
                }
            }
        }
        return baseSetIdList;
    }

    /**
     * 获取休假规则缺勤规则列表对应映射的f7和限额的f7Id
     * @param vaRuleHisList
     */
    public static Map<String, Set<Long>> getF7IdMaps(DynamicObject[] vaRuleHisList){
        // Both keys are put before the empty check, so callers can read either set even when the
        // input array is empty.
        Map<String, Set<Long>> resultMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> deductionRuleSet = Sets.newHashSetWithExpectedSize(16);
        Set<Long> baseSetIdList = Sets.newHashSetWithExpectedSize(16);
        resultMap.put("deductrule", deductionRuleSet);
        resultMap.put("vabasesetid", baseSetIdList);

        if (ArrayUtils.isEmpty(vaRuleHisList)) {
           return resultMap;
        }
        for (DynamicObject vaRuleHis : vaRuleHisList) {
            DynamicObjectCollection vaRuleEntities = vaRuleHis.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(vaRuleEntities)) {
                for (DynamicObject vaRuleEntity : vaRuleEntities) {
                    baseSetIdList.add(vaRuleEntity.getLong("vabasesetid.id"));
                    // Base-set ids come from every row, deduction-rule ids only from rows flagged
                    // as quota.
                    if(vaRuleEntity.getBoolean("isquota")){
                        deductionRuleSet.add(vaRuleEntity.getLong("deductrule.id"));
                    }
                }
            }
        }
        return resultMap;
    }
}
