/*
 * Evaluates overtime compensation for one person on one chain date. Raw time buckets are copied
 * and optionally split, either by the configured time cut or at midnight when a cross-day scene in
 * otsceneSet applies. They are then filtered by the overtime data-source condition, and rule
 * entries are kept only if their limit scope matches. For each kept rule and each bucket, the
 * compensation config is resolved, source and date-range filters are applied, and matching buckets
 * get the rule and calculation items. Helpers read inherited state such as context, chainDate,
 * shiftTableSingle, ruleConfig and timeCut, so they run only after beforeEvaluator returns null.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.executor.common.CalTimeCutHelper;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.CardViewDesignerEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 加班补偿方式节点计算逻辑
 */
@SuppressWarnings("Duplicates")
public class OtCompensationEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {
    /**
     * Each scene label pairs the enum name with its bid as a string; creatAttItem later parses
     * that string value back into the calculation-item bid.
     */
    private final static Label workHolidLabel = Label.of(OverworkAttendanceEnum.OT_WORKHOLIDATTID.toString(), OverworkAttendanceEnum.OT_WORKHOLIDATTID.getBid().toString());
    private final static Label hoildWorkLabel = Label.of(OverworkAttendanceEnum.OT_HOILDWORKATTID.toString(), OverworkAttendanceEnum.OT_HOILDWORKATTID.getBid().toString());
    private final static Label workRestLabel = Label.of(OverworkAttendanceEnum.OT_WORKRESTATTID.toString(), OverworkAttendanceEnum.OT_WORKRESTATTID.getBid().toString());
    private final static Label RestWorkLabel = Label.of(OverworkAttendanceEnum.OT_RESTWORKATTID.toString(), OverworkAttendanceEnum.OT_RESTWORKATTID.getBid().toString());
    /**
     * Membership set used by creatAttItem to find which of a bucket's labels is a cross-day scene
     * label.
     */
    private final Set<Label> labels = Sets.newHashSet(workHolidLabel, hoildWorkLabel, workRestLabel, RestWorkLabel);
    /**
     * 跨期情况下，切割之后需要考虑工作日切割以及计算夜班，该情况下需要额外生成计算项的节点
     */
    Map<String, TimeBucket> attAttItems = Maps.newHashMapWithExpectedSize(4);
    private static final Log logger = LogFactory.getLog(OtCompensationEvaluator.class);

    /**
     * 按员工选择的补偿方式匹配{@link OtRuleCalConfig}的补偿配置
     *
     * @param otRuleCalConfig otRuleCalConfig
     * @return 匹配后的配置，加班单补偿方式未匹配时返回null
     */
    private static OtRuleCalConfig filterEmpchoice(TieContextStd context, OtRuleCalConfig otRuleCalConfig, ITimeBucket next) {
        // Only the three bill-based sources (overtime bill, bill mixed with card, and union-off
        // mixed with bill) can carry an employee-chosen compensation type, because that type is
        // read from the overtime bill.
        boolean isOTBill = CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKBILL ||
                CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKMIXEDCARD ||
                CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKUNIONOFFMIXEDWORK;
        // In employee-choice mode the first config whose compensation mode equals the bill's
        // compensation type wins. If none matches, or the bill is not found, the result is null
        // and doEvaluate skips this bucket for this rule.
        if (isOTBill && otRuleCalConfig.getIsempchoice()) {
            AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
            List<OtRuleCalCompenConfig> otRuleCalCompenConfigs = otRuleCalConfig.getOtRuleCalCompenConfigs();
            long otBillId = next.getAttendanceBillTag().getOtBillId();
            for (OtRuleCalCompenConfig compenConfig : otRuleCalCompenConfigs) {
                attBillTimeBucketData.getBillTimeBucketById(otBillId);
                AttBillTimeBucket attBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(otBillId);
                // Example: configs with modes 10 and 20 and a bill with compensation type 20 yield
                // a copy whose matched compensation config is the second entry.
                if (compenConfig.getOtcompenmode() != null && attBillTimeBucket != null && compenConfig.getOtcompenmode().equals(attBillTimeBucket.getCompenTypeId())) {
                    return OtRuleCalConfig.builder()
                            .setDataSources(otRuleCalConfig.getDataSources())
                            .setBaseDataId(otRuleCalConfig.getId())
                            .setOtType(otRuleCalConfig.getOtType())
                            .setBaseDataId(otRuleCalConfig.getEntryId())
                            .setIsempchoice(otRuleCalConfig.getIsempchoice())
                            .setLimitConditionAccessDto(otRuleCalConfig.getLimitConditionAccessDto())
                            .setLimitscope(otRuleCalConfig.getLimitscope())
                            .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                            .setDateConditionAccessDto(otRuleCalConfig.getDateConditionAccessDto())
                            .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                            .setMatchOtRuleCalCompenConfig(compenConfig)
                            .build();
                }
            }
            return null;
        }
        // Outside employee-choice mode the first compensation config is used, or null when the
        // list is empty.
        return OtRuleCalConfig.builder()
                .setBaseDataId(otRuleCalConfig.getId())
                .setDataSources(otRuleCalConfig.getDataSources())
                .setOtType(otRuleCalConfig.getOtType())
                .setBaseDataId(otRuleCalConfig.getEntryId())
                .setIsempchoice(otRuleCalConfig.getIsempchoice())
                .setLimitscope(otRuleCalConfig.getLimitscope())
                .setLimitConditionAccessDto(otRuleCalConfig.getLimitConditionAccessDto())
                .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                .setDateConditionAccessDto(otRuleCalConfig.getDateConditionAccessDto())
                .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                .setMatchOtRuleCalCompenConfig(WTCCollections.isNotEmpty(otRuleCalConfig.getOtRuleCalCompenConfigs()) ? otRuleCalConfig.getOtRuleCalCompenConfigs().get(0) : null)
                .build();
    }

    /**
     * Decides from the data-source kind whether a bucket qualifies. An unrecognised kind falls to
     * the default and always passes.
     */
    private static boolean filter(TieContextStd context, Long dataSource, ITimeBucket next, Long otType) {
        CardViewDesignerEnum cardViewDesignerEnum = CardViewDesignerEnum.from(dataSource);
        switch (cardViewDesignerEnum) {
            case WORKBILL:
                // When the date attribute changes across the time cut, any overtime-tagged bucket
                // qualifies and the bill's overtime type is not compared with the rule's.
                if (CalTimeCutHelper.dateAttributeIsChange(context, next)) {
                    return next.getAttendanceBillTag().isOverTime();
                }
                // Without such a change, the overtime bill type must also equal the rule's
                // overtime type.
                return next.getAttendanceBillTag().isOverTime() && next.getAttendanceBillTag().getOtBillTypeId() == otType;
            case CARDPOINT:
                // Card-only sources need just a normal punch tag; no bill tag is checked.
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code);
            case WORKMIXEDCARD:
                if (CalTimeCutHelper.dateAttributeIsChange(context, next)) {
                    return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) && next.getAttendanceBillTag().isOverTime();
                }
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) && next.getAttendanceBillTag().isOverTime() && next.getAttendanceBillTag().getOtBillTypeId() == otType;
            case WORKUNIONOFF:
                // Union-off accepts either a normal punch or a business-trip bill tag.
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness();
            case WORKUNIONOFFMIXEDWORK:
                if (CalTimeCutHelper.dateAttributeIsChange(context, next)) {
                    return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness()) && next.getAttendanceBillTag().isOverTime();
                }
                return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness()) && next.getAttendanceBillTag().isOverTime() && next.getAttendanceBillTag().getOtBillTypeId() == otType;
            default:
                return true;
        }
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        logger.debug("start otcal {} context.getAttPersonId():{} context.getRawTimeBuckets().isEmpty():{}", this.getClass().getSimpleName(), context.getAttPersonId(), context.getRawTimeBuckets().isEmpty());
        // An empty context ends evaluation with the shared exclusion result before any splitting
        // or filtering.
        if (OtCalcHelper.checkEmpty(context)) {
            return otExclusion;
        }
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        return doEvaluate(context, rawTimeBuckets);
    }

    /**
     * 获取加班DaSo配置
     */
    private DasoConf otDasoConf() {
        // Each link may be missing; any null yields a null config, and the version chosen is the
        // one effective on chainDate.
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        BizDataSource dataSource = configMix != null ? configMix.getDataSource(BizTypeEnum.OT) : null;
        TimeSeqBo<DasoConf> dasoConfTimeSeqBo = dataSource != null ? dataSource.getDasoConfTimeSeqBo() : null;
        return dasoConfTimeSeqBo != null ? dasoConfTimeSeqBo.getVersionByDate(chainDate) : null;
    }

    /**
     * 按加班DaSo配置的条件过滤班段
     */
    private List<TimeBucket> filterByDataSource(List<TimeBucket> dataNodes) {
        // A missing config, or a condition string of ":", returns an empty list, so no bucket
        // reaches rule matching.
        DasoConf dasoConf = otDasoConf();
        IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
        if (dasoConf != null && !":".equals(dasoConf.getCoditionStr())) {
            // Keeps only buckets that satisfy the configured access condition, in the order the
            // access service returns them.
            List<TimeBucket> timeBucketList = accessService.accessFilterByConditionI(dataNodes, dasoConf.getCondition()).stream()
                    .collect(Collectors.toList());
            logger.debug("OtCompensationEvaluator.doEvaluate after dataSource filter,TieDataNodeStd collect size = {}", timeBucketList.size());
            return timeBucketList;
        }
        logger.debug("OtCompensationEvaluator.doEvaluate otDataSource is null");
        return Collections.emptyList();
    }

    /**
     * 当前班次是否为夜班
     */
    private boolean isNightShift(ShiftSpec shiftSpec) {
        // A non-planned day off is never treated as a night shift.
        if (shiftSpec.getOffNonPlan()) {
            return false;
        }
        // The shift is a night shift when its first and last time points refer to different dates
        // and it ends after 00:00. For example, 22:00 to 06:00 next day is true, while 16:00 to
        // 00:00 next day is false.
        if (shiftSpec.getFirstRefDateType() != shiftSpec.getLastRefDateType() && shiftSpec.getLastShiftTime().isAfter(LocalTime.MIN)) {
            return true;
        }
        return false;
    }

    /**
     * Splits a bucket at midnight of its end date, giving each piece the date attribute of the day
     * it lies on.
     */
    private List<TimeBucket> splidByZeroPoints(TimeBucket timeBucket) {
        List<TimeBucket> res = Lists.newArrayListWithCapacity(2);
        // Works on a clone, so the caller's bucket keeps its times and date attribute.
        TimeBucket bucket = timeBucket.clone();
        //校验是否跨天
        if (bucket.getStartTime() == null || bucket.getStartTime().toLocalDate().compareTo(bucket.getEndTime().toLocalDate()) == 0 || bucket.getEndTime().toLocalDate().atStartOfDay().compareTo(bucket.getEndTime()) == 0) {
            //无需切割
            if (bucket.getStartTime() != null) {
                // An unsplit bucket still takes the date attribute of its start day. One with no
                // start time is returned unchanged.
                bucket.setDateAttribute(shiftTableSingle.getDateAttribute(bucket.getStartTime().toLocalDate()));
            }
            res.add(bucket);
        } else {
            //切割
            //前半段班段
            TimeBucket bucketStart = bucket.clone();
            // Example: 22:00 Mon to 02:00 Tue becomes 22:00 Mon to 00:00 Tue with Monday's
            // attribute, then 00:00 Tue to 02:00 Tue with Tuesday's attribute.
            bucketStart.setEndTime(bucket.getEndTime().toLocalDate().atStartOfDay());
            bucketStart.setDateAttribute(shiftTableSingle.getDateAttribute(bucketStart.getStartTime().toLocalDate()));
            // The new midnight boundary does not come from a real time point, so its source is
            // marked NONE on both pieces.
            bucketStart.setEndTimePointSource(SourceCode.NONE);

            TimeBucket bucketEnd = bucket.clone();
            bucketEnd.setStartTime(bucket.getEndTime().toLocalDate().atStartOfDay());
            // The start piece ends at midnight of the end day, so this reads the end day's
            // attribute.
            bucketEnd.setDateAttribute(shiftTableSingle.getDateAttribute(bucketStart.getEndTime().toLocalDate()));
            bucketEnd.setStartTimePointSource(SourceCode.NONE);
            res.add(bucketStart);
            res.add(bucketEnd);
        }
        return res;
    }

    private List<TimeBucket> splidByZeroPointsAddLabel(TimeBucket bucket) {
        // The scene is taken from the unsplit bucket's shift date and the next day, before the
        // split changes any times.
        ShiftSenceEnum shiftSenceEnum = ShiftSenceEnum.getDateSenceEnum(bucket, shiftTableSingle);
        List<TimeBucket> timeBucketList = splidByZeroPoints(bucket);
        for (TimeBucket timeBucket : timeBucketList) {
            // Only pieces on a holiday or rest day get the scene label, and it replaces their
            // whole label set. For a workday-to-holiday shift, only the holiday piece is labelled.
            if (ShiftSenceEnum.DateAttributeList.contains(timeBucket.getDateAttribute())) {
                timeBucket.setLabelSet(LabelSet.singleton(shiftSenceEnum.label));
            }
        }
        return timeBucketList;
    }

    /**
     * Maps each cross-day scene to the code that enables it in otsceneSet: "1" holiday to workday,
     * "2" workday to holiday, "3" workday to rest day, "4" rest day to workday. UNKNOWN never
     * splits.
     */
    private boolean timeBucketneedSplid(TimeBucket bucket) {
        boolean need = false;
        ShiftSenceEnum shiftSenceEnum = ShiftSenceEnum.getDateSenceEnum(bucket, shiftTableSingle);
        switch (shiftSenceEnum) {
            case WORKRESTATTID:
                if (otsceneSet.contains("3")) {
                    need = true;
                }
                break;
            case WORKHOLIDATTID:
                if (otsceneSet.contains("2")) {
                    need = true;
                }
                break;
            case HOILDWORKATTID:
                if (otsceneSet.contains("1")) {
                    need = true;
                }
                break;
            case RESTWORKATTID:
                if (otsceneSet.contains("4")) {
                    need = true;
                }
                break;
            default:
        }
        return need;
    }

    //跨天班次的跨天部分且满足场景的进行切割并记录labelSet
    private List<TimeBucket> splidDateAttribute(List<TieDataNodeStd> dataNodes) {
        // Capacity allows every node to split into two pieces.
        List<TimeBucket> res = Lists.newArrayListWithCapacity(dataNodes.size() * 2);
        for (TieDataNodeStd dataNode : dataNodes) {
            TimeBucketStd timeBucket = (TimeBucketStd) dataNode;
            TimeBucket bucket = timeBucket.unwrapAndCopy();
            List<TimeBucket> timeBucketList = Lists.newArrayListWithCapacity(2);
            if (timeBucketneedSplid(bucket)) {
                timeBucketList = splidByZeroPointsAddLabel(bucket);
            } else {
                timeBucketList.add(bucket);
            }
            res.addAll(timeBucketList);
        }
        return res;
    }

    /**
     * Keeps the overtime rule entries whose limit scope matches the person's attendance-file
     * scope, in their configured order.
     */
    private List<OtRuleCalConfig> limitScopeFilter(Set<BillRetrievalDimensionResult> billRetrievalResultOfDate) {
        IAttfileLimitScopeService AttfileLimitScopeService = new AttfileLimitScopeServiceImpl();
        //第二级别的过滤--匹配人员信息列表的后处理
        List<OtRuleCalConfig> otRuleCalConfigResultList;
        logger.debug("OtCompensationEvaluator.doEvaluate before scopeLimit filter,ruleCalConfig  size = {}",ruleConfig.getOtRuleCalConfigList().size());
        // Scope is looked up by the attendance file version id of the current subject entry.
        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
        if (logger.isDebugEnabled()) {
            logger.debug("List<OtRulePackage> ruleConfigList={}", ruleConfig);
            logger.debug("OtCompensationEvaluator.doEvaluate limitScopeMap={}", limitScopeMap);
            logger.debug("OtCompensationEvaluator.doEvaluate context.getAttSubjectEntry()={}", context.getAttSubjectEntry());
        }
        WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context, OnLimitConditionExpPlugin.class.getName());
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid());
        //加班规则列表为空时直接返回空列表
        List<OtRuleCalConfig> otRuleCalConfigList = ruleConfig.getOtRuleCalConfigList();
        if (WTCCollections.isNotEmpty(otRuleCalConfigList)) {
            otRuleCalConfigResultList = new ArrayList<>(otRuleCalConfigList.size());
            boolean matchResult;
            for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
                matchResult = false;
                // With retrieval dimensions a rule matches if any one dimension matches, and
                // checking stops at the first match. Without them the scope is matched with no
                // dimension.
                if (!WTCCollections.isEmpty(billRetrievalResultOfDate)) {
                    for (BillRetrievalDimensionResult dimensionResult : billRetrievalResultOfDate) {
                        RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                        // The bundle tags the check as overtime and carries the extension plugin
                        // proxy, so extension plugins can take part in the condition.
                        matchResult = AttfileLimitScopeService.matchLimit(attfileLimitScope, otRuleCalConfig.getLimitscope(), new LimitConditionExpBundle("OT", pluginProxy, context.getAttSubjectEntry().getAttFileVid()), retrievalDimension);
                        if (matchResult) {
                            break;
                        }
                    }
                } else {
                    matchResult = AttfileLimitScopeService.matchLimit(attfileLimitScope, otRuleCalConfig.getLimitscope(), new LimitConditionExpBundle("OT", pluginProxy, context.getAttSubjectEntry().getAttFileVid()));
                }
                if (matchResult) {
                    otRuleCalConfigResultList.add(otRuleCalConfig);
                }
            }
        } else {
            // No rule entries means no rule can match, so an empty list is returned.
            otRuleCalConfigResultList = new ArrayList<>(0);
        }
        return otRuleCalConfigResultList;
    }

    /**
     * Wraps a plain bucket into a fresh standard node, because the date-range service takes
     * standard nodes.
     */
    private TimeBucketStd getTimeBucketStd(TimeBucket timeBucket) {
        TieDataNodeCore dataNodeCore = new TieDataNodeCore();
        dataNodeCore.setData(timeBucket);
        return new TimeBucketStd(dataNodeCore);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result from the shared pre-check is returned as is; otherwise the inherited
        // fields used below are ready.
        TieDataResultStd tieDataNodeTieDataResult = super.beforeEvaluator(context, dataNodes);
        if (tieDataNodeTieDataResult != null) return tieDataNodeTieDataResult;

        //切割班段
        List<TimeBucket> splidDateAttribute=new ArrayList<>();
        if (logger.isDebugEnabled()) {
            logger.debug("context.getAttPersonId(){},context.getChainDate(){},timeCut:{}",
                    context.getAttPersonId(), context.getChainDate(), timeCut);
        }
        if (timeCut != null) {
            // Retrieval results for the time cut are optional; when absent, the date match is
            // checked without them.
            Tuples.Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult>
                    tuple3 = BillTieRetrievalUtil.getTimeCutRetrievalResultOfDate(context, isDirectSetRule, timeCut);
            if (tuple3 == null) {
                // The cut is replaced by the date-match result. A null result means buckets are
                // copied unsplit below, and later items use the no-cut path.
                timeCut = CalTimeCutHelper.isMatcheDate(context, timeCut);
            } else {
                timeCut = CalTimeCutHelper.isMatcheDate(context, timeCut, tuple3);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("isMatcheDate timeCut:{}", timeCut);
            }
            if (timeCut != null) {
                List<TimeBucket> timeBucketList = dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
                for (TimeBucket timeBucket : timeBucketList) {
                    // Each copied bucket may become several pieces at the cut points.
                    splidDateAttribute.addAll(CalTimeCutHelper.splidTimeBucket(context, timeBucket, timeCut));
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("timeCut  splidDateAttribute:{}", splidDateAttribute);
                }
            } else {
                splidDateAttribute= dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
            }
        } else {
            // Midnight scene splitting is attempted only when at least one scene is configured.
            if (WTCCollections.isNotEmpty(otsceneSet)) {
                splidDateAttribute = splidDateAttribute(dataNodes);
                if (logger.isDebugEnabled()) {
                    logger.debug("timeCut  splidDateAttribute:{}", splidDateAttribute);
                }
            } else {
                splidDateAttribute = dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
            }
        }

        // Nothing left to evaluate ends with the exclusion result.
        if (WTCCollections.isEmpty(splidDateAttribute)) {
            return otExclusion;
        }
        //分类
        List<TimeBucket> filterByConditions = filterByDataSource(splidDateAttribute);
        //限定条件过滤
        Set<BillRetrievalDimensionResult> billRetrievalResultOfDate = BillTieRetrievalUtil.getBillRetrievalResultOfDate(context, isDirectSetRule, ruleConfig);
        List<OtRuleCalConfig> otRuleCalConfigList = limitScopeFilter(billRetrievalResultOfDate);
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        // Rules form the outer loop, so one bucket can yield a node for each rule it satisfies.
        for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
            for (TimeBucket bucketStd : filterByConditions) {
                // The compensation config is resolved per bucket, because in employee-choice mode
                // it depends on that bucket's overtime bill.
                OtRuleCalConfig calConfigEmpchoice = filterEmpchoice(context, otRuleCalConfig, bucketStd);
                if (calConfigEmpchoice == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("OtCompensationEvaluator.doEvaluate bucketStds has no CompenType，{}", bucketStd);
                    }
                    continue;
                }
                // 根据timeSource,进行过滤
                boolean filterResult = filter(context, calConfigEmpchoice.getDataSources(), bucketStd, calConfigEmpchoice.getOtType());
                // 如果未通过过滤条件，则跳过下面的筛选
                if (!filterResult) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("OtCompensationEvaluator.doEvaluate bucketStds loop timeSource and type  filterResult = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId={},otRuleCalConfig.getOtType()={}", bucketStd.getStartTime(),
                                calConfigEmpchoice.getEntryId(), calConfigEmpchoice.getOtType());
                    }
                    continue;
                }

                List<TimeBucket> timeBucketsDateRange;
                // With dimensions, the first dimension giving a non-empty result is used. The set
                // removes duplicate buckets, so the list order is not kept.
                if (!WTCCollections.isEmpty(billRetrievalResultOfDate)) {
                    Set<TimeBucket> timeBucketSet = Sets.newHashSetWithExpectedSize(16);
                    for (BillRetrievalDimensionResult dimensionResult : billRetrievalResultOfDate) {
                        RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                        List<TimeBucket> timeBucketList = dateRangeService.filterDataNode(WTCDateRangeSource.OTP, context, getTimeBucketStd(bucketStd), calConfigEmpchoice.getDateConditionAccessDto(), retrievalDimension);
                        if (WTCCollections.isNotEmpty(timeBucketList)) {
                            timeBucketSet.addAll(timeBucketList);
                            break;
                        }
                    }
                    timeBucketsDateRange = Lists.newArrayList(timeBucketSet);
                } else {
                    timeBucketsDateRange = dateRangeService.filterDataNode(WTCDateRangeSource.OTP, context, getTimeBucketStd(bucketStd), calConfigEmpchoice.getDateConditionAccessDto());
                }
                if (timeBucketsDateRange.isEmpty()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("OtCompensationEvaluator.doEvaluate bucketStds loop dateRangeService filterDataNodes  result = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId()={}", bucketStd.getStartTime(),
                                calConfigEmpchoice.getEntryId());
                    }
                    continue;
                }

                for (TimeBucket timeBucket : timeBucketsDateRange) {
                    //需要在解析器中增加一个节点的规则配置记录
                    timeBucket.setMatchedRule(calConfigEmpchoice);
                    timeBucket.setEvaluationRule(EvaluationRuleModel.of(ruleConfig.getId(), "wtp_overworkrule"));
                    //子节点添加计算项
                    timeBucket.setAttItemInstances(getFilterList(calConfigEmpchoice.getMatchOtRuleCalCompenConfig().getOriginalPrjSet()).stream()
                            .map(itemId ->
                                    InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()), shiftTableSingle, attItemSpecData.getByBidAndDate(itemId, chainDate)))
                            .collect(Collectors.toList()));
                    // Every result node lists all incoming data nodes as its parents, not only the
                    // one it came from.
                    timeBucket.setParentDataNodes(dataNodes);
                    tieDataNodeList.add(timeBucket);

                    // Without a time cut, the extra item is a night-shift scene item; with a cut,
                    // it is a cut item.
                    if (timeCut == null) {
                        creatAttItem(timeBucket);
                    } else {
                        creatAttItemTimeCut(context, timeBucket);
                    }
                }
            }
        }
        // Extra item nodes are appended after all rule-matched nodes.
        tieDataNodeList.addAll(attAttItems.values());
        return TieDataResultStd.success(tieDataNodeList);
    }

    /**
     * 创建切割 计算项
     */
    private void creatAttItemTimeCut(TieContextStd context, TimeBucket timeBucket) {
        //创建切割 计算项
        boolean iscutattitem = timeCut.isIscutattitemPre() || timeCut.isIscutattitemAfter();
        // Cut items are added only when a cut item is enabled on either side, the date attribute
        // changes, and the bucket is an attendance or core attendance period.
        boolean dateAttributeIsChange = CalTimeCutHelper.dateAttributeIsChange(context, timeBucket);
        if (iscutattitem && dateAttributeIsChange && (timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.ATTENDANCE || timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.CORE_ATT)) {
            for (Long attItemBid : timeCut.getCutattitems()) {
                // Null and zero bids are skipped.
                if (attItemBid == null || attItemBid.equals(0L)) continue;
                TimeBucket bucketClone = timeBucket.clone();
                bucketClone.setParentDataNodes(timeBucket.parentDataNodes());
                // The clone carries no matched rule, so it stands only for the cut calculation
                // item.
                bucketClone.setMatchedRule(null);
                bucketClone.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, bucketClone.getDurationOfSecond(), shiftTableSingle, attItemSpecData.getByBidAndDate(attItemBid, chainDate))));
                // The key joins start, end and item bid, so the same span and item matched by
                // several rules gives one node.
                attAttItems.put(bucketClone.getStartTime().toString()+bucketClone.getEndTime()+attItemBid, bucketClone);
            }

        }
    }

    private void creatAttItem(TimeBucket timeBucket) {
        ILabel label = null;
        // If several scene labels are present, the last one iterated is used.
        for (ILabel iLabel : timeBucket.getLabelSet()) {
            if (labels.contains(iLabel)) {
                label = iLabel;
            }
        }
        if (label == null) return;
        if (!timeBucket.getLabelSet().contains(label)) return;

        // The clone is built before the night-shift check but is stored only when that check
        // passes.
        TimeBucket bucketClone = timeBucket.clone();
        bucketClone.setParentDataNodes(timeBucket.parentDataNodes());
        bucketClone.setMatchedRule(null);
        // A scene item is added only for attendance or core attendance periods of a night shift
        // whose label has a value.
        if (label.getValue() != null && isNightShift(timeBucket.getShiftSpec()) && (timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.ATTENDANCE || timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.CORE_ATT)) {
            // 夜班且为考勤班段，并带有场景标签
            if (timeBucket.getLabelSet().contains(label)) {
                // The label value is the item bid written in the label definitions above.
                long attItemBid = Long.parseLong(label.getValue());
                bucketClone.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, bucketClone.getDurationOfSecond(), shiftTableSingle, attItemSpecData.getByBidAndDate(attItemBid, chainDate))));
                // Keyed by start and end only, so repeated matches of the same span under several
                // rules keep one node.
                attAttItems.put(bucketClone.getStartTime().toString() + bucketClone.getEndTime(), bucketClone);
            }

        }
    }

    /**
     * Classifies a shift by the date attributes of its shift date and the following day; UNKNOWN
     * covers every other pair.
     */
    private enum ShiftSenceEnum {
        WORKHOLIDATTID(workHolidLabel, OverworkAttendanceEnum.OT_WORKHOLIDATTID.getBid()),
        HOILDWORKATTID(hoildWorkLabel, OverworkAttendanceEnum.OT_HOILDWORKATTID.getBid()),
        WORKRESTATTID(workRestLabel, OverworkAttendanceEnum.OT_WORKRESTATTID.getBid()),
        RESTWORKATTID(RestWorkLabel, OverworkAttendanceEnum.OT_RESTWORKATTID.getBid()),
        UNKNOWN(null, null);
        DateAttribute dateAttribute;
        /**
         * Label copied onto the holiday or rest-day pieces after a midnight split.
         */
        Label label;
        Long itemId;
        /**
         * Date attributes whose split pieces receive the scene label.
         */
        private static final List<DateAttribute> DateAttributeList = Lists.newArrayList(DateAttribute.HOLIDAY, DateAttribute.OFFDAY);

        ShiftSenceEnum(Label label, Long itemId) {
            this.label = label;
            this.itemId = itemId;
        }

        /**
         * Example: a workday shift date followed by a rest day gives WORKRESTATTID. Workday
         * followed by workday breaks out and gives UNKNOWN.
         */
        private static ShiftSenceEnum getDateSenceEnum(TimeBucket bucket, ShiftTableSingle shiftTableSingle) {
            DateAttribute startDateAttribute = shiftTableSingle.getDateAttribute(bucket.getShiftDate());
            DateAttribute endDateAttribute = shiftTableSingle.getDateAttribute(bucket.getShiftDate().plusDays(1L));
            // With no attribute for the shift date, no scene applies.
            if (startDateAttribute == null) {
                return UNKNOWN;
            }
            switch (startDateAttribute) {
                case WORKDAY:
                    if (endDateAttribute == DateAttribute.HOLIDAY) {
                        return WORKHOLIDATTID;
                    } else if (endDateAttribute == DateAttribute.OFFDAY) {
                        return WORKRESTATTID;
                    }
                    break;
                case HOLIDAY:
                    if (endDateAttribute == DateAttribute.WORKDAY) {
                        return HOILDWORKATTID;
                    }
                    break;
                case OFFDAY:
                    if (endDateAttribute == DateAttribute.WORKDAY) {
                        return RESTWORKATTID;
                    }
                    break;
                default:
                    return UNKNOWN;
            }
            return UNKNOWN;
        }
    }
}
