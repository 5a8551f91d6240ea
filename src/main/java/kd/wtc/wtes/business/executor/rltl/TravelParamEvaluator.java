/*
 * Evaluates business-trip time buckets for one attendance person on one chain date. It looks up
 * the attendance package and the travel rules in effect on that date, and excludes the chain with
 * a warning when either is missing. Rule buckets are taken from the context's raw time buckets and
 * narrowed step by step: by the business data source, by each entry of the first rule, by the
 * entry's time source and by its date range. Each rule bucket may then yield one plugin-defined
 * custom bucket, which is appended after all rule buckets. The first rule is also stored in the
 * chain scope for TravelExtHelper.
 */
package kd.wtc.wtes.business.executor.rltl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlCustomTimeBucket;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.CardViewDesignerEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @desc: 出差执行器
 */
public class TravelParamEvaluator implements TieEvaluatorStd {

    private static final Log logger = LogFactory.getLog(TravelParamEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Passes no explicit nodes; the overload below reads its buckets from the context's raw
        // time buckets instead.
        return this.doEvaluate(context, null);
    }

    /**
     * 按出差规则计算出差时间桶
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // 根据链的信息确定唯一的链的计算依据（策略 班次表 考勤文件）
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        logger.debug("travel evaluator start,personId=[{}],chainDate=[{}]", attPersonId, chainDate);
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);

        // A null package means the person has no configuration for this date, so the chain is
        // excluded instead of producing an empty success.
        TbAttPackage travelPlan = attFileModel.getAttTbPackage(chainDate);
        if (travelPlan == null) {// 该人这天没有考勤策略
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    String.format("There is no travelPlan exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        // The lookup may return null through its policy fallback, so both null and empty are
        // treated as having no rule.
        List<TravelRule> efficientTravelRuleList = getEfficientTravelRuleList(chainDate, travelPlan, context);
        if (efficientTravelRuleList == null || efficientTravelRuleList.isEmpty()) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    String.format("There is no travelRule exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        // If no business data source exists, this returns the immutable empty list. customTime
        // then returns nothing, so the addAll below adds no elements and does not fail.
        List<TimeBucket> dataNodesCluster = getTimeBucketStdClusterByRule(context, efficientTravelRuleList, chainDate, shiftTableSingle, attItemSpecData);
        List<TimeBucket> timeBucketList = customTime(context, dataNodesCluster, shiftTableSingle, chainDate); // 自定义区间 要一起加工
        dataNodesCluster.addAll(timeBucketList);
        return TieDataResultStd.success(dataNodesCluster);
    }

    /**
     * 扩展点 自定义区间
     *
     * @param context           上下文
     * @param dataNodesCluster  待带扩展区间
     * @param shiftTableSingle  班次表
     * @param chainDate         链日期
     * @return 行为数据节点
     */
    private List<TimeBucket> customTime(TieContextStd context, List<TimeBucket> dataNodesCluster, ShiftTableSingle shiftTableSingle, LocalDate chainDate) {
        // Each input bucket yields at most one custom bucket, so the input size bounds this list.
        List<TimeBucket> timeBucketList = new ArrayList<>(dataNodesCluster.size());
        //进行自定义区间操作
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        for (TimeBucket timeBucket : dataNodesCluster) {
            LocalDateTime startTime = timeBucket.getStartTime();
            LocalDateTime endTime = timeBucket.getEndTime();
            // The holiday flag uses the calendar date of the bucket's own start, falling back to
            // the chain date when the start is null. A bucket starting at 23:00 on the day before
            // the chain date is therefore judged by that previous day.
            boolean startDateIsHoliDay = startTime == null ? DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(chainDate)
                    : DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(startTime.toLocalDate());
            boolean endDateIsHoliDay = endTime == null ? DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(chainDate)
                    : DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(endTime.toLocalDate());
            TvlCustomTimeBucket tvlCustomTimeBucket = new TvlCustomTimeBucket(startTime, endTime, startDateIsHoliDay, endDateIsHoliDay);
            // An id of 0 marks that no item has been chosen. A plugin must replace it for the
            // bucket to produce anything.
            tvlCustomTimeBucket.setAttItemId(0L);
            WTCPluginProxy<TvlEvaluatorExpService> pluginProxy = ContextExtUtil.getExtPlugin(context,TvlEvaluatorExpService.class.getName());
            //插件替换
            pluginProxy.invokeReplace(plugin -> plugin.tvlCustomTime(tvlCustomTimeBucket));
            if (Objects.isNull(tvlCustomTimeBucket) || Objects.isNull(tvlCustomTimeBucket.getAttItemId())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("tvlCustomTimeBucket is null");
                }
                continue;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("tvlCustomTimeBucket startTime:{},endTime:{},attItemId:{}", tvlCustomTimeBucket.getStartTime(), tvlCustomTimeBucket.getEndTime(), tvlCustomTimeBucket.getAttItemId());
            }
            // An id still at 0 means the plugin did not assign an item, so no custom bucket is
            // made from this rule bucket.
            if (tvlCustomTimeBucket.getAttItemId() == 0L) { // 用户未添加项目 不生效
                continue;
            }
            // The item is resolved by its bid as of the chain date. An id with no spec on that
            // date is skipped silently.
            AttItemSpec tvlCustomAttItemSpec = attItemSpecData.getByBidAndDate(tvlCustomTimeBucket.getAttItemId(), chainDate);
            if(tvlCustomAttItemSpec ==null){
                continue;
            }
            // The clone keeps the rule bucket's other fields and leaves the original, with its
            // rule item, unchanged in the caller's list.
            TimeBucket bucket = timeBucket.clone();
            bucket.setStartTime(tvlCustomTimeBucket.getStartTime());
            bucket.setEndTime(tvlCustomTimeBucket.getEndTime());
            bucket.setTimeIntervalInSeconds(tvlCustomTimeBucket.getTbSecond().intValue());
            // The duration is read only after the new start, end and interval are set, so the item
            // quantity reflects the plugin's times.
            AttItemInstance attItem = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(bucket.getDurationOfSecond()),
                    shiftTableSingle, tvlCustomAttItemSpec);
            bucket.setAttItemInstances(Collections.singletonList(attItem));
            timeBucketList.add(bucket);
        }
        return timeBucketList;
    }
    /**
     * 获取有效的出差规则
     *
     * @param chainDate  链日期
     * @param travelPlan 出差时间段配置方案
     * @param context    上下文
     * @return 有效的出差规则
     */
    private List<TravelRule> getEfficientTravelRuleList(LocalDate chainDate, TbAttPackage travelPlan,
                                                        TieContextStd context) {
        // Each versioned rule contributes the version in effect on the chain date. Null entries,
        // and rules with no version for that date, are skipped.
        if (!CollectionUtils.isEmpty(travelPlan.getTravelRuleBoList())) {
            List<TravelRule> result = new ArrayList<>(travelPlan.getTravelRuleBoList().size());
            for (TimeSeqBo<TravelRule> ruleTimeSeqBo : travelPlan.getTravelRuleBoList()) {
                TravelRule rule = ruleTimeSeqBo != null ? (TravelRule) ruleTimeSeqBo.getVersionByDate(chainDate) : null;
                if (null != rule) {
                    result.add(rule);
                }
            }
            if (CollectionUtils.isNotEmpty(result)) {
                return result;
            }
        }

        // The policy-result rules are used when the package has no versioned rules, and also when
        // none of them has a version on the chain date.
        return PolicyResultHelp.getRuleConfigByPolicyResult(RuleEngineEnum.tp, context, travelPlan);
    }

    /**
     * 通过了匹配的数据源的区间集 进行日期范围过滤
     *
     * @param context                  上下文
     * @param efficientTravelRuleList  有效的出差规则
     * @param chainDate                链日期
     * @param shiftTableSingle         班次表
     * @param specData                 考勤项目集合
     * @return 行为数据节点集合
     */
    private List<TimeBucket> getTimeBucketStdClusterByRule(TieContextStd context,
                                                           List<TravelRule> efficientTravelRuleList,
                                                           LocalDate chainDate, ShiftTableSingle shiftTableSingle,
                                                           AttItemSpecData specData) {
        List<TimeBucket> result = new LinkedList<>();
        // The bean is fetched from the application context on each call.
        AccessServiceImpl accessService = (AccessServiceImpl) WTCAppContextHelper.getBean(AccessServiceImpl.class);

        // 1.把节点数据取出
        List<TieDataNodeStd> timeBucketStdList = context.getRawTimeBuckets();

        // 2.根据数据源过滤符合数据源要求的节点
        BizDataSource travelDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.BUSINESS);
        if (travelDataSource == null) {
            // 没有出差数据源时直接返回空
            logger.debug("TravelParamEvaluator.getTimeBucketStdClusterByRule travelDataSource is null");
            return Collections.emptyList();
        }
        // The buckets are grouped by bill type id in the following line. groupingBy rejects null
        // keys, so every matched node must be a TimeBucketStd whose bill tag has a non-null travel
        // bill type id.
        List<TieDataNodeStd> matchedRuleDNSList = accessService.accessFilterByCondition(timeBucketStdList,travelDataSource.getCondition());
        if (logger.isDebugEnabled()) {
            logger.debug("通过数据源过滤后的时间对{}", matchedRuleDNSList.size());
        }
        // 按出差单类型分组
        Map<Long, List<TieDataNodeStd>> map = matchedRuleDNSList.stream().collect(Collectors.groupingBy(tbs -> ((TimeBucketStd) tbs).getAttendanceBillTag().getTlBillTypeId()));

        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        DateRangeServiceImpl dateRangeService = new DateRangeServiceImpl();
        if (CollectionUtils.isNotEmpty(efficientTravelRuleList)) {

            // Only the first effective rule drives the calculation; any later rules in the list
            // are not read here.
            TravelRule rule = efficientTravelRuleList.get(0);

            // This is the value TravelExtHelper later reads back under the same key.
            context.setVariable("WTES_TVL_RULE_PARAM", rule, VScope.CHAIN);
            Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
            AttfileLimitScopeServiceImpl attfileLimitScopeService = new AttfileLimitScopeServiceImpl();
            // Entries are kept only when their limit scope matches the scope of the current
            // attendance file version, looked up by that version's id.
            List<TravelEntry> legalRuleEntrys = rule.getTravelEntries().stream()
                    .filter(entry -> attfileLimitScopeService.matchLimit(limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid())
                            , entry.getLimitScope()))
                    .collect(Collectors.toList());

            // An entry takes the nodes whose bill type equals its travel type. Entries sharing a
            // type each build their own buckets from the same nodes.
            for (TravelEntry travelEntry : legalRuleEntrys) {
                Long tarTravelTypeId = travelEntry.getTravelType().getId();
                List<TieDataNodeStd> filterDataNodes = map.get(tarTravelTypeId);
                if (CollectionUtils.isEmpty(filterDataNodes)) {
                    continue;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("通过出差类型过滤后的时间对{}", filterDataNodes.size());
                }
                // The nodes are narrowed by the entry's time source before the date-range filter,
                // so the date rules see only qualifying buckets.
                filterDataNodes = filterDataNodes.stream().filter(tieDataNodeStd -> filter(travelEntry.getTimeSource(), (ITimeBucket) tieDataNodeStd)).collect(Collectors.toList());
                // Buckets that pass the entry's date condition are tagged with the entry. Each
                // gets exactly one item, based on the entry's original item spec on the chain date
                // and on the bucket's duration in seconds. The peek runs because collect consumes
                // the stream.
                List<TimeBucket> timeBuckets = dateRangeService.filterDataNodes(
                        WTCDateRangeSource.TP
                        , context
                        , filterDataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList())
                        , travelEntry.getDateConditionAccessDto())
                        .stream().peek(timeBucket -> {
                            timeBucket.setMatchedRule(travelEntry);
                            List<AttItemInstance> attItemInstances = new LinkedList<>();
                            AttItemInstance attItem = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()),
                                    shiftTableSingle, attItemSpecData.getByBidAndDate(travelEntry.getOriAtt(), chainDate));
                            attItemInstances.add(attItem);
                            timeBucket.setAttItemInstances(attItemInstances);
                        }).collect(Collectors.toList());
                result.addAll(timeBuckets);
            }
        }
        return result;
    }

    /**
     * 根据时间来源过滤对时间桶进行过滤
     *
     * @param dataSource 时间来源
     * @param next       时间桶节点
     * @return 过滤结果
     */
    private static boolean filter(Long dataSource,ITimeBucket next) {
        // Maps the entry's time source id to a view type that decides whether bill data, punch
        // data or both must support the bucket.
        CardViewDesignerEnum cardViewEnum = CardViewDesignerEnum.from(dataSource);
        // Take a bucket that is on business by bill but has no normal punch tag. It passes under
        // WORKBILL and WORKUNIONOFF and fails under CARDPOINT and WORKMIXEDCARD. Any other view
        // type rejects every bucket.
        switch (cardViewEnum) {
            case WORKBILL:
                return next.getAttendanceBillTag().isOnBusiness();
            case CARDPOINT:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code);
            case WORKMIXEDCARD:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) && next.getAttendanceBillTag().isOnBusiness();
            case WORKUNIONOFF:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness();
            default:
                return false;
        }
    }
}
