/*
 * Turns stored overtime plan, rule, time-cut and overtime-sub records into the calculation models
 * used by overtime calculation. getPlanList is the main entry: for each plan that does not go
 * through the rule engine it splits the scene string, resolves the time cut from a prefetched map
 * and builds every rule version through getRule. getRule in turn loads the overtime-sub history
 * for each rule detail row and converts it with buildOtSub. Callers must pass the rule and
 * time-cut history already grouped by id; the class holds no state apart from its logger.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

public class OtCalcHelper {
    private final static Log logger = LogFactory.getLog(OtCalcHelper.class);

    /**
     * Private constructor, because every member is static and the class is only used as a helper.
     */
    private OtCalcHelper() {

    }


    /**
     * Converts each history version of an overtime-sub record into one OtSubConfig, keeping input
     * order, and wraps the list in a TimeSeqAvailableBo; an empty input list yields an empty
     * wrapper.
     */
    private static TimeSeqAvailableBo<OtSubConfig> buildOtSub(List<DynamicObject> dynamicObjects) {
        List<OtSubConfig> otSubConfigList = Lists.newArrayListWithExpectedSize(
                dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            OtSubConfig.Builder sub = OtSubConfig.createSub();
            // 时段
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(
                    dynamicObject);
            sub.setTimeSeqEntity(timeSeqEntity);
            // 加班补休子类型
            String subtype = dynamicObject.getString("subtype");
            sub.setSubType(subtype);
            // 补休起点
            BigDecimal fixtimes = dynamicObject.getBigDecimal("fixtimes");
            sub.setFixTimes(fixtimes);
            // 最小补休起点
            String selectsub = dynamicObject.getString("selectsub");
            sub.setSelectSub(selectsub);
            // 补休粒度
            BigDecimal destimes = dynamicObject.getBigDecimal("destimes");
            sub.setDesTimes(destimes);
            // 加班类型规则
            DynamicObjectCollection otTimeEntry = dynamicObject.getDynamicObjectCollection("entryentity");
            // Stays null, not an empty list, when the record has no entryentity rows, so consumers
            // of OtSubConfig see null in that case.
            List<OtSubTimeItem> otSubTimeList = null;
            if (!CollectionUtils.isEmpty(otTimeEntry)) {
                otSubTimeList = getOtSubItem(otTimeEntry);
            }
            sub.setOtSubTimeItemList(otSubTimeList);

            //补休折算规则
            BigDecimal start = dynamicObject.getBigDecimal("satisfyhours");
            BigDecimal deductHours = dynamicObject.getBigDecimal("deducthours");
            // The conversion rule comes from two header fields, so the list always holds exactly
            // one item, even when satisfyhours and deducthours are both null.
            OtDeductSubTimeItem.Builder builder6 = OtDeductSubTimeItem.createSub();
            OtDeductSubTimeItem otDeductSubTimeItem = builder6
                    .setDeductHours(deductHours)
                    .setSatisfyhours(start).build();
            List<OtDeductSubTimeItem> otDeductSubTimeItemList = Lists.newArrayList(otDeductSubTimeItem);
            sub.setOtDeductSubTimeItemList(otDeductSubTimeItemList);
            otSubConfigList.add(sub.build());
        }
        return new TimeSeqAvailableBo<>(otSubConfigList);
    }

    /**
     * Reads each row's starttime and endtime as ints and keeps row order; the caller only invokes
     * this for a non-empty collection.
     */
    private static List<OtSubTimeItem> getOtSubItem(DynamicObjectCollection otTimeEntry) {
        List<OtSubTimeItem> otSubTimeList = Lists.newArrayListWithExpectedSize(
                otTimeEntry.size());
        for (DynamicObject dynamicObject : otTimeEntry) {
            final int start = dynamicObject.getInt("starttime");
            final int end = dynamicObject.getInt("endtime");
            OtSubTimeItem item = new OtSubTimeItem(start, end);
            otSubTimeList.add(item);
        }
        return otSubTimeList;
    }

    /**
     * True when the calculation context holds no raw time buckets.
     */
    public static boolean checkEmpty(TieContextStd context) {
        return context.getRawTimeBuckets().isEmpty();
    }

    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
    }


    /**
     * Produces one OtAttPackage per plan record, in input order; the two maps must already hold
     * the rule and time-cut history keyed by their ids.
     */
    public static List<OtAttPackage> getPlanList(List<DynamicObject> dynamicObjects,
                                                 Map<Long, List<DynamicObject>> ruleHisListMap, final Map<Long, List<DynamicObject>> timecutDyMap, LocalDate startDate, LocalDate endDate) {

        List<OtAttPackage> planHis = Lists.newArrayListWithExpectedSize(
                dynamicObjects.size());
        for (DynamicObject planDy : dynamicObjects) {
            TimeSeqAvailableBo<OtRulePackage> ruleBoVersionList = null;
            Set<String> otscenes = new HashSet<>();
            TimeCut timeCut = null;
            // Plans that use the rule engine keep an empty rule wrapper, an empty scene set and a
            // null time cut, because those values are only read from the plan for the non-engine
            // path.
            if (!PolicyResultHelp.isRuleEngineByPlanID(planDy.getLong("id"))) {
                // 加班规则包
                final Long ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(planDy, "overworkrule");
                // The scene field is a comma-separated string, so "1,3" becomes {"1","3"};
                // String.valueOf turns a missing value into the single entry "null".
                otscenes = Sets.newHashSet(String.valueOf(planDy.get("otscene")).split(","));
                timeCut = getTimeCut(planDy, timecutDyMap);
                ruleBoVersionList = getRule(ruleBoId, ruleHisListMap, startDate, endDate);
            } else {
                ruleBoVersionList = new TimeSeqAvailableBo<>();
            }
            TimeSeqInfo timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(planDy);
            // 区分考勤项目规则和规则引擎
            Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Lists.newArrayList(planDy.getLong("id")));
            String ruleWay = ruleSetMap.get(timeSeqEntity.getId());
            String sceneNumber = RuleEngineEnum.otp3.getSceneNumber();
            // Plans without a configured rule way fall back to "1".
            if (WTCStringUtils.isEmpty(ruleWay)) {
                //未配置时默认为1
                ruleWay = "1";
            }
            // For rule way "2" the scene number comes from the scene of the policy linked to the
            // plan; otherwise the default otp3 scene number is kept.
            if("2".equals(ruleWay)){
                Map<Long, DynamicObject> planPolicyMap = PlanRuleEngineHelper.getPolicyPlanMapByPlanIds(Collections.singletonList(planDy.getLong("id")));
                Map<Long, DynamicObject> planSceneMap = PlanRuleEngineHelper.getPlanSceneMap(planPolicyMap);
                sceneNumber = planSceneMap.get(planDy.getLong("id")).getString("number");
            }
            OtAttPackage attPackage = new OtAttPackage(planDy.getLong("id"), planDy.getString("number"), timeSeqEntity, ruleBoVersionList, ruleWay, otscenes, timeCut,sceneNumber);
            planHis.add(attPackage);
        }
        return planHis;
    }

    /**
     * Returns null for a null record. Otherwise each timecutentry row becomes a TimeCutConfig, and
     * rows without a datetypetime reference are skipped.
     */
    public static TimeCut getTimeCut(DynamicObject ottimecutDy) {
        if (ottimecutDy == null) {
            return null;
        }

        DynamicObjectCollection ottimecutentryDy = ottimecutDy.getDynamicObjectCollection("timecutentry");
        List<TimeCutConfig> cutConfigs = Lists.newArrayListWithExpectedSize(ottimecutentryDy.size());
        for (DynamicObject dynamicObject : ottimecutentryDy) {
            DynamicObject datetypetimeDy = dynamicObject.getDynamicObject("datetypetime");
            if (datetypetimeDy == null) {
                continue;
            }
            // begintime and endtime are stored as seconds of the day, so 30600 becomes 08:30;
            // LocalTime.ofSecondOfDay throws DateTimeException for values outside 0 to 86399.
            List<Fixtimeentity> fixtimeentitys = datetypetimeDy.getDynamicObjectCollection("fixtimeentity")
                    .stream().map(dy -> new Fixtimeentity(
                            LocalTime.ofSecondOfDay(dy.getLong("begintime")),
                            dy.getString("stagdate"),
                            LocalTime.ofSecondOfDay(dy.getLong("endtime")),
                            dy.getString("etagdate")
                    )).collect(Collectors.toList());
            // The previous, current and next day range conditions are passed on as unparsed JSON
            // strings.
            TimeCutConfig cutConfig = TimeCutConfig.builder()
                    .setAfterDateRangeJson(dynamicObject.getString("afterdaycond"))
                    .setCurrentDateRangeJson(dynamicObject.getString("daycond"))
                    .setPreDateRangeJson(dynamicObject.getString("beforedaycond"))
                    .setIscutattitem(dynamicObject.getBoolean("iscutattitem"))
                    .setId(dynamicObject.getLong("id"))
                    .setFixtimeentity(fixtimeentitys)
                    .setCutattitem(dynamicObject.getLong("cutattitem.id"))
                    .build();
            cutConfigs.add(cutConfig);
        }
        TimeCut timeCut = TimeCut.builder()
                .setId(ottimecutDy.getLong("id"))
                .setNumber(ottimecutDy.getString("number"))
                .setTimeCutConfigs(cutConfigs)
                .build();
        return timeCut;
    }

    /**
     * Looks up the plan's time cut by its timecut.id in the prefetched map and converts only the
     * first record. A missing or empty list gives null.
     */
    private static TimeCut getTimeCut(DynamicObject planDy, Map<Long, List<DynamicObject>> timecutDyMap) {
        TimeCut timeCut = null;
        final List<DynamicObject> timecutDys = timecutDyMap.get(planDy.getLong("timecut.id"));
        if (WTCCollections.isNotEmpty(timecutDys) && timecutDys.size() > 0) {
            timeCut = getTimeCut(timecutDys.get(0));
        }
        return timeCut;
    }

    /**
     * Each history version of the rule becomes an OtRulePackage. Each overworkcalentry row becomes
     * an OtRuleCalConfig, and each overworkcaldetail row under it becomes an
     * OtRuleCalCompenConfig. A rule id with no history only logs at debug level and returns an
     * empty wrapper.
     */
    public static TimeSeqAvailableBo<OtRulePackage> getRule(Long ruleId, Map<Long, List<DynamicObject>> ruleHisListMap, LocalDate startDate, LocalDate endDate) {
        List<DynamicObject> ruleEntityList = ruleHisListMap.get(ruleId);
        if (CollectionUtils.isEmpty(ruleEntityList)) {
            logger.debug("ruleId={} ruleEntityList is null", ruleId);
            return new TimeSeqAvailableBo<>();
        }
        List<OtRulePackage> rulePackageList = Lists.newArrayListWithExpectedSize(
                ruleEntityList.size());
        for (DynamicObject object : ruleEntityList) {
            OtRulePackage.Builder builder = OtRulePackage.getRule();
            // 加班规则包时段
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(
                    object);
            builder.setTimeSeqEntity(timeSeqEntity);
            // Stays empty when the version has no calculation entries, so the package is still
            // built and added.
            List<OtRuleCalConfig> otRuleCalConfigList = new ArrayList<>(16);
            // 加班规则设置分录

            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("overworkcalentry");
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    List<OtRuleCalCompenConfig> compenConfigBuilders = Lists.newArrayListWithExpectedSize(16);
                    dynamicObject.getDynamicObjectCollection("overworkcaldetail").stream().forEach(item -> {
                        // Runs one history query for wtp_otsub per detail row, limited to the
                        // startDate to endDate window, so query count grows with the number of
                        // detail rows.
                        DynamicObject[] otSubHisList = InitHelper.getHisDyArr("wtp_otsub"
                                , Sets.newHashSet(item.getLong("overtimesub.id")), startDate, endDate);
                        // Each single referenced id is wrapped in a one-element set, because the
                        // config stores these project references as sets.
                        compenConfigBuilders.add(OtRuleCalCompenConfig.getBuilder(
                                ).setOtSubConfig(buildOtSub(Arrays.asList(otSubHisList)))
                                .setBaseDataId(item.getLong("id"))
                                .setBfroundingRule(item.getLong("bfroundingrule.id"))
                                .setOriginalCalPrjSet(Collections.singleton(item.getLong("originalcalprj.id")))
                                .setOriginalconf(item.getBigDecimal("originalconf"))
                                .setOriginalPrjSet(Collections.singleton(item.getLong("originalprj.id")))
                                .setResultPrjSet(Collections.singleton(item.getLong("resultprj.id")))
                                .setSubPrjSet(Collections.singleton(item.getLong("subprj.id")))
                                .setOtcompenmode(item.getLong("otcompenmode.id"))
                                .build());
                    });
                    OtRuleCalConfig otRuleCalConfig = makeOtRuleCalConfigByEntry(dynamicObject, compenConfigBuilders);
                    otRuleCalConfigList.add(otRuleCalConfig);
                }
            }
            builder.setOtRuleCalConfigList(otRuleCalConfigList);
            rulePackageList.add(builder.build());
        }
        return new TimeSeqAvailableBo<>(rulePackageList);
    }

    /**
     * Collects the distinct overtime-sub ids referenced by all detail rows of a rule record, for
     * example to know which sub records to load; an id repeated across rows appears once.
     */
    public static Set<Long> otSubIdSet(DynamicObject otrulDy) {
        Set<Long> otSubIdSet = Sets.newHashSetWithExpectedSize(16);
        // Gathers each entry's detail collection into a set before reading the ids row by row.
        Set<DynamicObjectCollection> dynamicObjectCollections =
                otrulDy.getDynamicObjectCollection("overworkcalentry").stream().map(
                        entry -> entry.getDynamicObjectCollection("overworkcaldetail")).collect(Collectors.toSet());
        for (DynamicObjectCollection dycollection : dynamicObjectCollections) {
            otSubIdSet.addAll(dycollection.stream().map(dy -> dy.getLong("overtimesub.id")).collect(Collectors.toSet()));
        }
        return otSubIdSet;
    }


    /**
     * 解析加班规则设置分录
     */
    private static OtRuleCalConfig makeOtRuleCalConfigByEntry(final DynamicObject entry, List<OtRuleCalCompenConfig> otRuleCalCompenConfigs) {
        OtRuleCalConfig otRuleCalConfig = new OtRuleCalConfig.Builder()
                .setDataSources(entry.getLong("datasource.id"))
                .setOtType(entry.getLong("ottype.id"))
                .setBaseDataId(entry.getLong("id"))
                .setIsempchoice(entry.getBoolean("isempchoice"))
                .setLimitscope(entry.getString("limitscope"))
                .setDateRangeCondition(entry.getString("daterangecondition"))
                .setOtRuleCalCompenConfig(otRuleCalCompenConfigs)
                .build();
        return otRuleCalConfig;
    }

    /**
     * Maps the compensation mode number to a code: A01 gives "2", A02 gives "3" and A03 gives "4".
     * Any other value, including null, gives "1".
     */
    private static String getOtCompenMode(final String otCompenModeNum) {
        String result;
        if (HRStringUtils.equals(otCompenModeNum, "A01")) {
            result = "2";
        } else if (HRStringUtils.equals(otCompenModeNum, "A02")) {
            result = "3";
        } else if (HRStringUtils.equals(otCompenModeNum, "A03")) {
            result = "4";
        } else {
            result = "1";
        }
        return result;
    }

}
