/*
 * Builds and reads supplementary punch (补卡) configuration for the attendance engine. getRule turns
 * stored rule history rows into a time-sequenced set of rule packages, each carrying a count
 * configuration built by buildAdConfigPackage. getAdConfigPackage resolves the configuration for
 * the context's chain date, either from the plan's own rule or through the rule engine via
 * getRuleEngineConfig. getTimeScopeRange turns a scope code into a week, month or personal
 * attendance period, and getDefaultMaxTimeScopeRange spreads that over every person and scope to
 * find the earliest and latest dates needed.
 */
package kd.wtc.wtes.business.model.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlad.AdCalcData;
import kd.wtc.wtes.business.model.rlad.AdCalcDataModel;
import kd.wtc.wtes.business.model.rlad.AdConfigDetailPackage;
import kd.wtc.wtes.business.model.rlad.AdConfigPackage;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 补卡实体工具类
 */
public class AdEntityUtils {
    private static final Log LOG = LogFactory.getLog(AdEntityUtils.class);
    /**
     * The three scope codes that getTimeScopeRange resolves; getDefaultMaxTimeScopeRange tries
     * each of them for every person.
     */
    private static final List<String> TIMESCOPE_LIST = Lists.newArrayList("A", "B", "C");

    /**
     * 获取补卡配置
     *
     * @param context ..
     * @return AdConfigPackage
     */
    public static AdConfigPackage getAdConfigPackage(TieContextStd context) {
        // Both the plan and the rule version are chosen by the chain date, so the result can
        // differ day to day. Null comes back when there is no plan that day, the direct rule is
        // missing or has no version on the date, the rule engine yields nothing, or the chosen
        // rule was stored without a count set.
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        AdPlanPackage adPlanPackage = attFileModel.getAdPlanPackage(chainDate);
        if (adPlanPackage != null) {
            AdRulePackage adRulePackage = null;
            // A direct rule is read from the plan's own time-sequenced rule; otherwise the rule
            // engine picks the rule.
            if (adPlanPackage.isDirectRule()) {
                TimeSeqAvailableBo<AdRulePackage> rule = adPlanPackage.getRule();
                if (rule != null) {
                    adRulePackage = rule.getVersionByDate(chainDate);
                }
            } else {
                adRulePackage = getRuleEngineConfig(context, chainDate, adPlanPackage);
            }
            if (adRulePackage != null) {
                AdConfigPackage adConfigPackage = adRulePackage.getAdConfigPackage();
                return adConfigPackage;
            }
        }
        return null;

    }

    /**
     * 得到补卡规则的历史数据集合
     *
     * @param ruleBoId   ..
     * @param ruleHisMap ..
     * @return TimeSeqAvailableBo<AdRulePackage>
     */
    public static TimeSeqAvailableBo<AdRulePackage> getRule(Long ruleBoId, Map<Long, List<DynamicObject>> ruleHisMap) {
        // A missing or empty history gives an empty TimeSeqAvailableBo rather than null, so
        // callers need no null check.
        List<DynamicObject> ruleHisList = ruleHisMap.get(ruleBoId);
        if (CollectionUtils.isEmpty(ruleHisList)) {
            LOG.debug("AdEntityUtils.getRule ruleHisList is empty,ruleBoId:{}", ruleBoId);
            return new TimeSeqAvailableBo<>();
        }
        List<AdRulePackage> adRulePackageList = new ArrayList<>(ruleHisList.size());
        for (DynamicObject ruleDy : ruleHisList) {
            // One package is made per history row, keeping that row's time-sequence data; a row
            // without a countset gets a null configuration, which later surfaces as null from
            // getAdConfigPackage.
            DynamicObject countSet = ruleDy.getDynamicObject("countset");
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(ruleDy);
            AdConfigPackage adConfigPackage = null;
            if (countSet != null) {
                adConfigPackage = buildAdConfigPackage(countSet);
            }
            AdRulePackage adRulePackage = new AdRulePackage(timeSeqEntity, adConfigPackage);
            adRulePackageList.add(adRulePackage);
        }
        return new TimeSeqAvailableBo<>(adRulePackageList);
    }

    /**
     * Limit type A means one limit for all punches, read from the header fields into the by-card
     * package; any other type reads one detail per entryentity row, each keyed by reason, into the
     * by-reason list. The allow-above flags are true only when the stored string is "1".
     */
    private static AdConfigPackage buildAdConfigPackage(DynamicObject countSet) {
        AdConfigPackage adConfigPackage = new AdConfigPackage();
        long id = countSet.getLong("id");
        String number = countSet.getString("number");
        adConfigPackage.setId(id);
        adConfigPackage.setNumber(number);
        String limitType = countSet.getString("limittype");
        adConfigPackage.setLimitType(limitType);
        if (!"A".equals(limitType)) {
            DynamicObjectCollection byReasonColl = countSet.getDynamicObjectCollection("entryentity");
            List<AdConfigDetailPackage> adConfigDetailPackages = new ArrayList<>(byReasonColl.size());
            for (DynamicObject byReason : byReasonColl) {
                AdConfigDetailPackage adConfigDetailPackage = new AdConfigDetailPackage();
                adConfigDetailPackage.setReasonId(HistoryEntityUtils.getDynamicObjectFieldId(byReason, "reason"));
                adConfigDetailPackage.setCount(byReason.getInt("enticount"));
                adConfigDetailPackage.setAttItemId(HistoryEntityUtils.getDynamicObjectFieldId(byReason, "entiattitem"));
                adConfigDetailPackage.setAllowAbove("1".equals(byReason.getString("entiallowabove")));
                adConfigDetailPackage.setAboveCount(byReason.getInt("entiabovecount"));
                adConfigDetailPackage.setAboveAttItemId(HistoryEntityUtils.getDynamicObjectFieldId(byReason, "entiaboveattitem"));
                String timeScope = byReason.getString("enticountsco");
                adConfigDetailPackage.setTimeScope(timeScope);
                adConfigDetailPackages.add(adConfigDetailPackage);
            }
            adConfigPackage.setAdConfigByReasonPackageList(adConfigDetailPackages);
        } else {
            AdConfigDetailPackage adConfigDetailPackage = new AdConfigDetailPackage();
            adConfigDetailPackage.setCount(countSet.getInt("count"));
            adConfigDetailPackage.setAttItemId(HistoryEntityUtils.getDynamicObjectFieldId(countSet, "attitem"));
            adConfigDetailPackage.setAllowAbove("1".equals(countSet.getString("allowabove")));
            adConfigDetailPackage.setAboveCount(countSet.getInt("abovecount"));
            adConfigDetailPackage.setAboveAttItemId(HistoryEntityUtils.getDynamicObjectFieldId(countSet, "aboveattitem"));
            String timeScope = countSet.getString("countsco");
            adConfigDetailPackage.setTimeScope(timeScope);
            adConfigPackage.setAdConfigByCardPackage(adConfigDetailPackage);
        }

        return adConfigPackage;
    }

    /**
     * Scope A is the Monday-to-Sunday week holding inDate, B its calendar month, and C the
     * person's attendance period holding inDate from attPeriodTable. For example, a Wednesday
     * under A gives the Monday two days before and the Sunday four days after. C without a
     * matching period, or any other code, leaves both ends null; attPersonId and attPeriodTable
     * are read only for C. A null timeScope throws NullPointerException from the string switch.
     */
    public static Tuple<LocalDate, LocalDate> getTimeScopeRange(String timeScope, long attPersonId, LocalDate inDate, AttPeriodTable attPeriodTable) {
        LocalDate begin = null;
        LocalDate end = null;
        switch (timeScope) {
            case "A":
                begin = inDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                end = inDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
                break;
            case "B":
                begin = inDate.with(TemporalAdjusters.firstDayOfMonth());
                end = inDate.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "C":
                Optional<PerAttPeriod> perAttPeriodByAttPersonIdAndDate = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, inDate);
                if (perAttPeriodByAttPersonIdAndDate.isPresent()) {
                    PerAttPeriod perAttPeriod = perAttPeriodByAttPersonIdAndDate.get();
                    begin = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
                    end = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
                }
                break;
            default:
                break;
        }
        return new Tuple<>(begin, end);
    }

    /**
     * For each person and each of A, B and C, takes the ranges around both the start and the end
     * date, pools their ends and returns the earliest and latest. If the start is a Wednesday on
     * the 2nd, A's Monday is the previous month's last day, before B's month start, so it becomes
     * the begin unless a C period starts earlier. A and B never yield null ends, so null comes
     * back only for an empty person list. ATT_PERIOD must hold an AttPeriodTable, as C queries it
     * for each person.
     */
    public static Tuple<LocalDate, LocalDate> getDefaultMaxTimeScopeRange(InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        Set<LocalDate> timeScopeRangeDateSet = Sets.newHashSetWithExpectedSize(attPersonIds.size());
        for (Long attPersonId : attPersonIds) {
            for (String timeScope : TIMESCOPE_LIST) {
                Tuple<LocalDate, LocalDate> timeScopeRangeStart = AdEntityUtils.getTimeScopeRange(timeScope, attPersonId, startDate, attPeriodTable);
                LocalDate beginScopeRangeStart = timeScopeRangeStart.getKey();
                LocalDate endScopeRangeStart = timeScopeRangeStart.getValue();
                // Only complete ranges count, so a C lookup with no period adds nothing.
                if (beginScopeRangeStart != null && endScopeRangeStart != null) {
                    timeScopeRangeDateSet.add(beginScopeRangeStart);
                    timeScopeRangeDateSet.add(endScopeRangeStart);
                }
                Tuple<LocalDate, LocalDate> timeScopeRangeEnd = AdEntityUtils.getTimeScopeRange(timeScope, attPersonId, endDate, attPeriodTable);
                LocalDate beginTimeScopeRangeEnd = timeScopeRangeEnd.getKey();
                LocalDate endTimeScopeRangeEnd = timeScopeRangeEnd.getValue();
                if (beginTimeScopeRangeEnd != null && endTimeScopeRangeEnd != null) {
                    timeScopeRangeDateSet.add(beginTimeScopeRangeEnd);
                    timeScopeRangeDateSet.add(endTimeScopeRangeEnd);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(timeScopeRangeDateSet)) {
            // Sorting puts the earliest pooled date first and the latest last.
            List<LocalDate> collect = timeScopeRangeDateSet.stream().sorted().collect(Collectors.toList());
            LocalDate begin = collect.get(0);
            LocalDate end = collect.get(collect.size() - 1);
            return new Tuple<>(begin, end);
        }
        return null;
    }

    /**
     * 获取规则引擎配置
     *
     * @param context        ..
     * @param localDate
     * @param adPlanPackage  ..
     * @return AdRulePackage
     */
    private static AdRulePackage getRuleEngineConfig(TieContextStd context, LocalDate localDate, AdPlanPackage adPlanPackage) {
        // Queries the rule engine under the ad scene for this plan id and keeps the rule ids
        // tagged "rule"; as these form a set, duplicate ids collapse. Each id is then looked up in
        // the rule metadata and narrowed to its version valid on localDate, and ids without such a
        // version are dropped.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.ad.getSceneNumber(), RuleEngineEnum.ad.getBizApp(), adPlanPackage.getId());
        ruleParam.setScenePlanName(RuleEngineEnum.ad.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        LOG.debug("匹配的规则引擎结果{}", policyResults);
        String rule = "rule";
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, rule);
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        // No matched id, or no version on the date, means no configuration and returns null
        // instead of raising an error.
        if (CollectionUtils.isEmpty(ids)) {
            LOG.warn("adrule is empty");
            return null;
        }
        List<AdRulePackage> adRulePackageList = ids.stream().map(id -> {
            // The cast requires the metadata entry for each ad rule id to be a TimeSeqBo.
            TimeSeqBo<AdRulePackage> timeSeqBo = (TimeSeqBo<AdRulePackage>) ruleEngineMetaData.getBizRuleById(id);
            return timeSeqBo.getVersionByDate(localDate);
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(adRulePackageList)) {
            LOG.debug("adrulepackage is empty");
            return null;
        }
        // Two or more ids with a version on the date abort the calculation with a KDBizException
        // instead of one being picked.
        if (adRulePackageList.size() > 1) {
            //补签方案里的规则引擎只能配置一个规则返回
            throw new KDBizException(ResManager.loadKDString("补签方案里的规则引擎只能配置一个规则返回。","AdEntityUtils_0","wtc-wtes-business"));
        }
        return adRulePackageList.get(0);
    }

    /**
     * Reads the bill system parameter on each call and returns true only for "2"; any other value,
     * including null, gives false.
     */
    public static boolean isCountByOriginalCard(){
        String supCountCalType = SystemParamQueryUtil.getBillSystemParam().getSupCountCalType();
        return "2".equals(supCountCalType);
    }

    /**
     * 获取个人打卡数据
     * @param context
     * @param attPersonId
     * @return
     */
    public static Map<LocalDate,List<AdCalcData>> getCardDataOfPerson(TieContextStd context, long attPersonId){
        // Punch data comes from the PUNCHCARD_DATA init param, which must be an AdCalcDataModel,
        // keyed by person and then date. An empty map is returned when that param is absent or its
        // map is empty, but a non-empty map lacking this person yields null from Map.get, so
        // callers can receive either.
        Map<LocalDate, List<AdCalcData>> byDataCardMap = new HashMap<>(0);
        Object punchcardData = context.getInitParam("PUNCHCARD_DATA");
        if (punchcardData != null){
            AdCalcDataModel adCalcDataModel = (AdCalcDataModel) punchcardData;
            Map<Long, Map<LocalDate, List<AdCalcData>>> adCalcDataMap = adCalcDataModel.getAdCalcDataMap();
            if(CollectionUtils.isNotEmpty(adCalcDataMap)){
                byDataCardMap = adCalcDataMap.get(attPersonId);
            }
        }
        return byDataCardMap;
    }

}
