/*
 * Computes attendance-exception item values for one person on one chain date. doEvaluate(context)
 * first runs beforeEvaluator, which ends the date with a warning exclusion when no exception
 * package (or, outside rule-engine mode, no rule version) is found. In rule-engine mode it calls
 * the rule engine and stores the matched exception rule and process as chain-scoped context
 * variables. invokeCal then loads the rule's configs valid on that date and sends the time buckets
 * through a condition check on attendance mode and shift type, then data-source or plugin
 * filtering, then date-range filtering, then a flexible-shift filter. Survivors are grouped by
 * should-punch-card id, and exportAttItem turns each group into one labelled AttItemValue.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.ICusPlugFilterService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Label;

/**
 * 异常计算
 */
public class ExAbnormalEvaluator implements TieEvaluatorStd {

    private static final Log log = LogFactory.getLog(ExAbnormalEvaluator.class);
    /**
     * Set at the start of invokeCal and read by getMatchConfigList, so getMatchConfigList must
     * only run after invokeCal has stored the current context.
     */
    private TieContextStd context;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // A non-null result here is always an exclusion and is returned as is; null means the
        // checks passed and the raw time buckets are evaluated.
        TieDataResultStd dataResult = beforeEvaluator(context);
        return Objects.isNull(dataResult) ? doEvaluate(context, context.getRawTimeBuckets()) : dataResult;
    }

    private TieDataResultStd beforeEvaluator(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        // Without a package for the chain date nothing can be computed, so the date is excluded
        // with a warning and yields no items.
        if (exAttPackage == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("未找到匹配的异常方案配置,chainDate[{0}]attpersonId[{1}]。", "ExAbnormalEvaluator_0", "wtc-wtes-business",
                    chainDate, attPersonId)));
        }

        //规则引擎
        if (exAttPackage.isRuleEngine()) {
            // In rule-engine mode null is returned even when the engine matched nothing; in that
            // case getMatchConfigList finds no rule and the date simply produces no values.
            ruleEngineInit(context, exAttPackage);
            // The package's own rule and process are filled from the chain variables only when
            // they are still unset, so a value already on the package is never overwritten here.
            if (exAttPackage.getExRule() == null) {
                TimeSeqAvailableBo<ExRulePackage> seqExRule = (TimeSeqAvailableBo<ExRulePackage>) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exrule"), VScope.CHAIN);
                if (seqExRule != null) {
                    exAttPackage.setExRule(seqExRule);
                }
            }

            if (exAttPackage.getExProcess() == null) {
                Long exProcess = (Long) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), VScope.CHAIN);
                if (exProcess != null) {
                    exAttPackage.setExProcess(exProcess);
                }
            }
            return null;
        }

        TimeSeqAvailableBo<ExRulePackage> exRule = exAttPackage.getExRule();
        // Outside rule-engine mode both a rule sequence and a version valid on the chain date are
        // required; either missing excludes the date.
        if (null == exRule || null == exRule.getVersionByDate(chainDate)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("未找到匹配的异常规则配置,chainDate[{0}]attpersonId[{1}]。",
                            "ExAbnormalEvaluator_2", "wtc-wtes-business", chainDate, attPersonId)));
        }
        return null;
    }

    private void ruleEngineInit(TieContextStd context, ExAttPackage exAttPackage) {
        // Asks the rule engine for the exception scene, keyed by the package's time-sequence id,
        // and collects candidate rule ids and process ids from the answer.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.exs.getSceneNumber(), RuleEngineEnum.exs.getBizApp(),
                exAttPackage.getTimeSeqInfo().getId());
        ruleParam.setScenePlanName(RuleEngineEnum.exs.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        log.debug("ExAbnormalEvaluator_规则引擎结果 {}", policyResults);
        List<Long> ruleIds = Lists.newArrayListWithExpectedSize(10);
        List<Long> exProcessIds = Lists.newArrayListWithExpectedSize(10);

        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        // A policy with rule results contributes every matched rule's values; a policy with none
        // falls back to its default results. Example: policy one matches rules giving rule ids A
        // and C, policy two has only default B, so ruleIds becomes [A, C, B].
        for (PolicyResult policyResult : policyResults) {
            if (WTCCollections.isNotEmpty(policyResult.getRuleResults())) {
                log.debug("policyResult.getRuleResults() is not null ");
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    // A missing key gives null, which getResId ignores, so a rule without an
                    // exception rule adds nothing.
                    Object exRule = ruleResult.getMatchResults().get("wtp_exrule");
                    getResId(ruleIds, exRule);
                    Object exProcess = ruleResult.getMatchResults().get("wtp_exprocess");
                    getResId(exProcessIds, exProcess);
                }

            } else {
                Map<String, Object> defaultResults = policyResult.getDefaultResults();
                Object defaultExRule = defaultResults.get("wtp_exrule");
                getResId(ruleIds, defaultExRule);
                Object defaultProcess = defaultResults.get("wtp_exprocess");
                getResId(exProcessIds, defaultProcess);

            }
        }
        log.debug("ExAbnormalEvaluator_ruleIds ={} ,exProcessIds={} ", ruleIds, exProcessIds);
        if (!CollectionUtils.isEmpty(ruleIds)) {
            // The first id that the metadata resolves to a rule sequence wins; if none resolves,
            // null is stored, which later makes getMatchConfigList return an empty list.
            TimeSeqAvailableBo<ExRulePackage> exRuleTimeSeq = ruleIds.stream().map(id -> (TimeSeqAvailableBo<ExRulePackage>) ruleEngineMetaData
                    .getBizRuleById(id)).filter(Objects::nonNull).findFirst().orElse(null);
            context.setVariable(ExCalHelper.getVariableKey(context, "wtp_exrule"), exRuleTimeSeq, VScope.CHAIN);
        }
        if (!CollectionUtils.isEmpty(exProcessIds)) {
            log.debug("ExAbnormalEvaluator_exProcessIds = {} ", exProcessIds);
            // Only the first collected process id is kept, whether or not later ones differ.
            context.setVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), exProcessIds.get(0), VScope.CHAIN);
        }
    }

    /**
     * Appends the id of a DynamicObject result; for an array only element 0 is read. Null is
     * skipped, and any other result type aborts the evaluation with error EX_006.
     */
    private void getResId(List<Long> ids, Object result) {
        if (null == result) {
            return;
        }
        log.debug("ExAbnormalEvaluator_result类型 result={} ,name ={}", result.getClass(), result.getClass().getName());
        if (result instanceof DynamicObject) {
            DynamicObject dyn = (DynamicObject) result;
            ids.add(dyn.getLong("id"));
        } else if (result instanceof DynamicObject[]) {
            ids.add(((DynamicObject[]) result)[0].getLong("id"));
        } else {
            throw new KDBizException(new ErrorCode("EX_006", ResManager.loadKDString("规则引擎返回结果解析错误。", "ExAbnormalEvaluator_3", "wtc-wtes-business")));
        }
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Always wraps the collected values as a success, even when no config produced any value.
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        List<AttItemValue> res = Lists.newArrayList();
        invokeCal(attFileModel, context, dataNodes, res);
        return TieDataResultStd.success(res);
    }

    private void invokeCal(AttFileModel attFileModel, TieContextStd context, List<TieDataNodeStd> dataNodes, List<AttItemValue> res) {
        // Stored before getMatchConfigList is called below, which reads this field.
        this.context = context;
        LocalDate chainDate = context.getChainDate();
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        //异常计算过程，异常方案
        Long exProcess;
        // In rule-engine mode the process comes from the chain variable written by ruleEngineInit
        // rather than from the package.
        if (exAttPackage.isRuleEngine()) {
            exProcess = (Long) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), VScope.CHAIN);
        } else {
            exProcess = exAttPackage.getExProcess();
        }
        String mode = attFileModel.getAttMode(chainDate).getCode();
        ShiftTableSingle personalShiftTable = ContextUtil.getCurrentShiftTable(context);
        // The day's shift is used for the condition check, the flexible-shift filter and the
        // seconds-to-days conversion.
        ShiftSpec shift = personalShiftTable.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        // Keyed by config id; a config without an entry passes null to the date-range filter.
        Map<Long, AccessDto> conditionsMap = ContextUtil.getDataRangeMap(context);
        DateRangeServiceImpl dateRangeService = new DateRangeServiceImpl();
        List<ExConfig> configList = getMatchConfigList(exAttPackage, chainDate);
        //汇总处理
        log.debug("ExAbnormalEvaluator_加载配置_{}_数量_{}_开始", chainDate, configList.size());
        for (ExConfig config : configList) {
            log.debug("ExAbnormalEvaluator_原始时间对_计算日期_{}_{}", chainDate, config.getNumber());
            // checkLimitConditions returns true when the config applies, so the negation marks
            // days whose attendance mode or shift type the config excludes.
            boolean shitAndMode = !checkLimitConditions(config.getConditionInfo(), mode, shift);
            if (shitAndMode) {
                log.debug("ExAbnormalEvaluator_当天不记录异常_{}_{}  ", chainDate, config.getNumber());
                continue;
            }
            // Each config filters the same incoming nodes independently, so one bucket can feed
            // several configs.
            List<TimeBucketStd> timeBucketStd = sourceFilter(config, context, dataNodes);
            if (CollectionUtils.isEmpty(timeBucketStd)) {
                log.debug("ExAbnormalEvaluator_异常计算数据源过滤耗_chainDate_{}_number_{}", chainDate, config.getNumber());
                continue;
            }
            List<TimeBucket> dateRangeFiltertimeBuckets = dateRangeService.filterDataNodes(WTCDateRangeSource.EX, context, timeBucketStd, conditionsMap.get(config.getId()));
            if (CollectionUtils.isEmpty(dateRangeFiltertimeBuckets)) {
                log.debug("ExAbnormalEvaluator_异常计算日期属性过滤_chainDate_{}_number={}", chainDate, config.getNumber());
                continue;
            }

            // Keeps a bucket unless the config is limited to flexible attendance and the bucket is
            // an attendance period of a flexible shift.
            List<TimeBucket> timeBucketList = dateRangeFiltertimeBuckets
                    .stream().filter(timeBucket1 -> isFlexAttendance(config, timeBucket1, shift)).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(timeBucketList)) {
                log.debug("ExAbnormalEvaluator_异常计算弹性出勤时段过滤_chainDate_{}_number={}", chainDate, config.getNumber());
                continue;
            }

            // Groups by should-punch-card id; Collectors.groupingBy needs every bucket to have a
            // non-null id, and each resulting group is non-empty.
            Map<Long, List<TimeBucket>> finalTimeBucket = timeBucketList.stream().collect(Collectors.groupingBy(TimeBucket::getShouldPunchCardSeqId));

            // Every data node must be a TimeBucketStd. These unfiltered copies of the whole day
            // are used only as the fallback source for punch points.
            List<TimeBucketStd> timeBucket = dataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
            List<TimeBucket> timeBucke = timeBucket.stream().map(TimeBucketStd::unwrapAndCopy).collect(Collectors.toList());
            exportAttItem(timeBucke, finalTimeBucket, config, res, chainDate, attItemSpecData, exProcess, shift);
        }
    }

    //考勤项目数据导出
    private void exportAttItem(List<TimeBucket> dateRangeFiltertimeBuckets, Map<Long, List<TimeBucket>> groupTimeBucket, ExConfig config,
        List<AttItemValue> res, LocalDate chainDate, AttItemSpecData attItemSpecData, Long exProcess, ShiftSpec shift) {
        List<ExConfigEntry> entryList = config.getEntryList();
        if (CollectionUtils.isEmpty(groupTimeBucket) || CollectionUtils.isEmpty(entryList)) {
            return;
        }
        for (Map.Entry<Long, List<TimeBucket>> entryMap : groupTimeBucket.entrySet()) {
            List<TimeBucket> timeBuckets = entryMap.getValue();
            // True when all buckets in the group share one shift time-bucket id, which decides
            // whether the shift bucket label is added.
            boolean shiftSeq = checkShiftTimeBucketSeqEqual(timeBuckets);
            // Example: buckets of 1800 and 900 seconds give 2700 seconds; the shift converts that
            // to days, so the day value depends on the shift's own length.
            int seconds = timeBuckets.stream().mapToInt(TimeBucket::getDurationOfSecond).sum();
            BigDecimal day = shift.secondsToDays(seconds);
            Long origAttItem;
            // An all-punch-card config maps every group to its first entry's item. Otherwise the
            // entry whose punch card equals the group key is used, and a group without one yields
            // no value.
            if (config.isAllPunchCard()) {
                origAttItem = entryList.get(0).getOrigAttItem();
            } else {
                ExConfigEntry exConfigEntry =
                        entryList.stream().filter(entry -> entry.getPunchCard().equals(entryMap.getKey())).findFirst().orElse(null);
                if (null == exConfigEntry) {
                    continue;
                }
                origAttItem = exConfigEntry.getOrigAttItem();
            }
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(origAttItem, chainDate);
            // The value carries both the day figure and the raw seconds as a BigDecimal.
            AttItemInstance newItemInstance = new AttItemInstance(attitemSpec, null, day, BigDecimal.valueOf(seconds), null);
            //子规则
            String exTypeIdStr = null == config.getExTypeId() ? "" : config.getExTypeId().toString();
            newItemInstance.getExtraLabels().add(Label.of("ex_attr", exTypeIdStr));
            //考勤过程
            String exProcessStr = null == exProcess ? "" : exProcess.toString();
            newItemInstance.getExtraLabels().add(Label.of("exProcess", exProcessStr));
            //排班时段id
            newItemInstance.getExtraLabels().add(Label.of("ex_punchCard", entryMap.getKey().toString()));
            //补卡打卡点
            newItemInstance.getExtraLabels()
                    .add(Label.of("ex_punchPoint", getPunchPoint(dateRangeFiltertimeBuckets, entryMap, chainDate, true)));
            //原始考勤项目
            newItemInstance.getExtraLabels().add(Label.of("ex_origAttItem", JSONObject.toJSONString(Collections.singletonList(origAttItem))));
            //原始项目值
            newItemInstance.getExtraLabels().add(Label.of("ex_origAttItem_v", seconds + ""));
            //班次时段id
            if (shiftSeq) {
                // Read from the first bucket only, which is valid because shiftSeq proved all
                // buckets share this id.
                Long bucketSeqId = timeBuckets.get(0).getShiftTimeBucketSeqId();
                String bucketSeqIdStr = null == bucketSeqId ? "" : bucketSeqId.toString();
                newItemInstance.getExtraLabels().add(Label.of("ex_shitCard", bucketSeqIdStr));
            }
            // Collects the buckets' parent nodes once each by id, in first-seen order. Example:
            // parents n1,n2 and n2,n3 give [n1, n2, n3].
            List<TieDataNodeStd> parentNode = Lists.newArrayListWithExpectedSize(timeBuckets.size());
            Set<Long> set = Sets.newHashSet();
            timeBuckets.forEach(timeBucket -> timeBucket.parentDataNodes().forEach(dateNode -> {
                if (!set.contains(dateNode.getId())) {
                    parentNode.add(dateNode);
                    set.add(dateNode.getId());
                }
            }));
            // ExCalHelper combines the parents, config and instance into the stored value.
            AttItemValue attItemValue = ExCalHelper.getAttItemValue(parentNode, config, newItemInstance);
            res.add(attItemValue);
        }
    }

    /**
     * Takes punch points from the group's own filtered buckets first. If they give none, it
     * retries with all the day's buckets that share the group's punch-card id and its first
     * bucket's punch-card tag.
     */
    private String getPunchPoint(List<TimeBucket> dateRangeFiltertimeBuckets, Map.Entry<Long, List<TimeBucket>> entryMap, LocalDate chainDate,
                                 boolean simpleDateTime) {
        String punchPoint = null;
        //以排班打卡时段为准，取对应的补卡节点
        punchPoint = getPunchPoint(entryMap.getValue(), chainDate, simpleDateTime);
        // Safe to read element 0 because grouping never produces an empty group.
        log.debug("HRStringUtils.isEmpty(punchPoint):{}", entryMap.getValue().get(0).getStartTime());
        if (HRStringUtils.isEmpty(punchPoint)) {
            Long punchCardId = entryMap.getKey();
            List<TimeBucket> punchCardMatchTimeBuckets =
                    dateRangeFiltertimeBuckets.stream()
                            .filter(bucket -> punchCardId.equals(bucket.getShouldPunchCardSeqId()) && bucket.getPunchCardTag().equals(entryMap.getValue().get(0).getPunchCardTag()))
                            .collect(Collectors.toList());
            punchPoint = getPunchPoint(punchCardMatchTimeBuckets, chainDate, simpleDateTime);
        }
        return punchPoint;
    }

    private String getPunchPoint(List<TimeBucket> timeBucketStds, LocalDate chainDate, boolean simpleDateTime) {
        // Keeps only buckets with an endpoint sourced from a supposed card in or out. IN_ABSENT
        // buckets report only supposed-in ends, OUT_ABSENT buckets only supposed-out ends, and
        // other tags report either.
        List<String> points = timeBucketStds.stream()
                .filter(timeBucketStd -> timeBucketStd.getStartTimePointSource().isCardSupposedIn()
                        || timeBucketStd.getStartTimePointSource().isCardSupposedOut()
                        || timeBucketStd.getEndTimePointSource().isCardSupposedIn()
                        || timeBucketStd.getEndTimePointSource().isCardSupposedOut())
                .map(timeBucketStd -> {
                    List<String> tempList = Lists.newArrayListWithExpectedSize(2);
                    if (timeBucketStd.getPunchCardTag().equals(PunchCardTagEnum.IN_ABSENT.code)) {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedIn()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedIn()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    } else if (timeBucketStd.getPunchCardTag().equals(PunchCardTagEnum.OUT_ABSENT.code)) {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    } else {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedIn() || timeBucketStd.getStartTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedIn() || timeBucketStd.getEndTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    }
                    return String.join(",", tempList);

                }).collect(Collectors.toList());
        List<String> pointsOfSingle = Lists.newArrayListWithCapacity(8);
        // Empty per-bucket strings are dropped and the comma-joined ones are split back into
        // single points.
        points.stream().filter(HRStringUtils::isNotEmpty).map(po -> Arrays.asList(po.split(","))).forEach(pointsOfSingle::addAll);
        String resStr = simpleDateTime(pointsOfSingle, chainDate, simpleDateTime);
        // Cuts the text at the last comma within the first 500 characters, so no point is cut in
        // half. Example: a 520-character string with its last early comma at 495 keeps the first
        // 495 characters.
        if (resStr.length() > 500) {
            resStr = resStr.substring(0, resStr.substring(0, 500).lastIndexOf(','));
        }
        return resStr;
    }

    /**
     * With the short form requested, the date prefix plus its following space is removed only when
     * every point contains the chain date. Example: two points at 09:00 and 18:00 on the chain
     * date become "09:00,18:00", but if either is on the next day both stay in full. An empty list
     * gives "".
     */
    private String simpleDateTime(List<String> pointsOfSingle, LocalDate chainDate, boolean simpleDateTime) {
        String resStr;
        if (!simpleDateTime) {
            resStr = String.join(",", pointsOfSingle);
        } else {
            boolean flag = false;
            for (String point : pointsOfSingle) {
                if (!point.contains(chainDate.toString())) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                resStr = String.join(",", pointsOfSingle);
            } else {
                List<String> res = pointsOfSingle.stream().map(po -> po.substring(chainDate.toString().length() + 1)).collect(Collectors.toList());
                resStr = String.join(",", res);
            }
        }

        return resStr;
    }

    /**
     * LocalDateTime prints in ISO form, so the 'T' separator becomes a space, giving "date time";
     * null becomes an empty point that the caller drops.
     */
    private String getTimeCheckRes(LocalDateTime time) {
        if (time == null) {
            return "";
        }
        return time.toString().replace('T', ' ');
    }

    /**
     * Picks the rule sequence by mode, then keeps each config's version valid on the chain date
     * and drops configs without one. No rule, or no rule version on that date, gives an empty
     * list.
     */
    private List<ExConfig> getMatchConfigList(ExAttPackage exAttPackage, LocalDate chainDate) {
        TimeSeqAvailableBo<ExRulePackage> seqExRule;
        if (exAttPackage.isRuleEngine()) {
            seqExRule = (TimeSeqAvailableBo<ExRulePackage>) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exrule"), VScope.CHAIN);
        } else {
            seqExRule = exAttPackage.getExRule();
        }
        if (null == seqExRule || null == seqExRule.getVersionByDate(chainDate)) {
            return Collections.emptyList();
        }
        return seqExRule.getVersionByDate(chainDate).getConfigList().stream().map(config -> (ExConfig)config.getVersionByDate(chainDate))
            .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * No condition means the config always applies. Otherwise one data row holding attendance mode
     * and shift type, under a freshly generated id used only as its key, is judged against the
     * condition.
     */
    private boolean checkLimitConditions(RuleConditionInfo accessDto, String mode, ShiftSpec shift) {
        if (accessDto == null) {
            return true;
        }
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);
        String shitType = shift.getShiftType().getCode();
        param.put("attmethod", mode);
        param.put("shifttype", shitType);
        long id = IDService.get().genLongId();
        dataMap.put(id, param);
        JudgeResult judge = JudgeConditionService.judge(dataMap, accessDto);
        log.debug("ExAbnormalEvaluator_条件判断考勤方式 和 班次类型 {}", judge);
        return judge.isMatched();
    }

    private boolean isOff(ShiftSpec shift) {
        return shift.isOff();
    }

    /**
     * Custom configs use a plugin. Others use the data source registered for the exception type,
     * and without one, or without its datasource id, nothing passes and the config is skipped.
     */
    private List<TimeBucketStd> sourceFilter(ExConfig config, TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if (config.isCustom()) {
            return CusPlugFilter(config, dataNodes);
        }

        ConfigMix configMix = ContextUtil.getConfigMix(context);
        BizDataSource dataSource = configMix.getDataSource(BizTypeEnum.EX, config.getExTypeId());
        if (null != dataSource && null != dataSource.getDatasourceId()) {
            IAccessService accessService = (IAccessService) WTCAppContextHelper.getBean(AccessServiceImpl.class);
            return accessService.accessFilterByCondition(dataNodes, dataSource.getCondition()).stream()
                .map(TimeBucketStd.class::cast).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private List<TimeBucketStd> CusPlugFilter(ExConfig config, List<TieDataNodeStd> dataNodes) {
        try {
            // The plugin is chosen by the config's period filter. Any exception is logged as a
            // warning and treated as no buckets, so one failing plugin skips its config instead of
            // failing the date.
            ICusPlugFilterService cusPlug = (ICusPlugFilterService) PluginServiceHelper.getPluginObject(ICusPlugFilterService.class, config.getPeriodFilter());
            return cusPlug.filterDate(dataNodes).stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        } catch (Exception e) {
            ExAbnormalEvaluator.log.warn("异常客户自定义时段数据过滤接口异常", e);
            return Collections.emptyList();
        }
    }

    /**
     * Only a config marked for flexible attendance on a PARFLEXSHIFT shift removes anything,
     * namely its ATTENDANCE periods; every other case keeps the bucket.
     */
    private boolean isFlexAttendance(ExConfig config, TimeBucket timeBucket, ShiftSpec shift) {
        if (!config.isFlexAttendance()) {
            return true;
        }
        //只有弹性班制才会校验
        if (shift.getShiftType() == ShiftType.PARFLEXSHIFT) {
            return timeBucket.getShiftTimeBucketProperty() != ShiftTimeBucketPropertyEnum.ATTENDANCE;
        }
        return true;
    }

    /**
     * An empty list counts as equal. Ids are compared to the first with Objects.equals, so buckets
     * that all lack an id also count as equal.
     */
    private boolean checkShiftTimeBucketSeqEqual(List<TimeBucket> timeBuckets) {
        if (CollectionUtils.isEmpty(timeBuckets)) {
            return true;
        }

        Long firstSeq = null;
        for (int i = 0; i < timeBuckets.size(); i++) {
            TimeBucket timeBucket = timeBuckets.get(i);
            Long bucketSeqId = timeBucket.getShiftTimeBucketSeqId();
            if (i == 0) {
                firstSeq = bucketSeqId;
            } else if (!Objects.equals(bucketSeqId, firstSeq)) {
                return false;
            }
        }

        return true;
    }

}
