/*
 * Evaluates the attendance-result step of the time-evaluation chain for one chain date. doEvaluate
 * first calls initParams, which resolves the day's shift, date type, plan, rule, matching rule
 * calc entries and attend configuration into instance fields; a missing shift, date type, plan or
 * rule ends evaluation with a warning exclusion. It then builds one list in a fixed order:
 * should-attend day and hour when the configuration asks for them, original and actual attendance
 * summed from filtered raw time buckets, custom duration items, and then items from the extension
 * plugin and from AttExtHelper. Each stage receives the list built so far, so later items can use
 * earlier values. The helper methods read the fields that initParams sets, so initParams must run
 * first on the same instance.
 */
package kd.wtc.wtes.business.executor.rlatt;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.OnEvaluateAttendanceEndEvent;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttendAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤结果评估器
 */
public class AttEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(AttEvaluator.class);

    /**
     * Attendance plan that the chain date's attendance file gives for that date; initParams treats
     * null as a reason to exclude the day.
     */
    private AttPlan attPlan;

    /**
     * Rule resolved from attPlan for the chain date; its should-attend item ids choose the
     * should-attend results, and its id marks custom items as evaluated by wtp_attendrule.
     */
    private AttRule attRule;

    /**
     * 取链路日期的 计算项信息
     */
    private AttRuleCal attRuleCal;

    /** 一个链路日期能取出的考勤规则计算项列表 */
    private List<AttRuleCal> attRuleCalList;

    /**
     * Date under evaluation, copied from the context at the start of initParams; every by-date
     * lookup in this class uses it.
     */
    private LocalDate chainDate;

    /**
     * Schedule from the context; initParams reads the chain date's shift, date attribute and date
     * type from it, and getAttConfig passes it into the configuration query.
     */
    private ShiftTableSingle shiftTableSingle = null;

    private AttItemSpecData attItemSpecData = null;

    /**
     * Shift of the chain date; initParams rejects null or id 0, and its secondsToDays turns every
     * duration result into a day value.
     */
    private ShiftSpec chainDateShiftSpec = null;

    /**
     * Version of the rule's attend configuration that is valid on the chain date, passed to
     * AttendConfigEvalService through getAttConfig.
     */
    private AttendConfig attendConfig;

    /**
     * Attendance file for the chain date; it supplies the plan, and its bid becomes the boId of
     * the configuration query.
     */
    private AttFileModel chainDateAttFileModel;

    /**
     * Configuration evaluation result; its attend-day flag decides whether should-attend items are
     * produced, and its day and hour values fill them.
     */
    private AttendConfigResp attendConfigResp;

    /** 当前日期实际出勤时段信息 */
    List<TimeBucketStd> actualFilterResult;

    /**
     * Uses every data node in the context as the source of handle results for the custom duration
     * step.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Missing shift, date type, plan or rule comes out of initParams as
        // IllegalArgumentException and becomes a warning exclusion; exceptions from the later
        // steps are not caught here.
        try {
            initParams(context);
        } catch (IllegalArgumentException ex) {
            LOG.warn("AttEvaluator.evaluate.error");
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, ex.getMessage()));
        }
        // 评估结果集
        LinkedList<AttItemValue> resultNodeList = Lists.newLinkedList();
        // 1、评估结果 应出勤天数、应出勤小时
        if (attendConfigResp.isIfAttendDay()) {
            // Both calls read the same response: the two item ids differ, but each instance gets
            // the response's day value and hour value together.
            AttItemValue shouldAttItemValueDay = evaluateShouldAttItemValue(attendConfigResp, attRule.getShouldAttendDay());
            resultNodeList.add(shouldAttItemValueDay);
            AttItemValue shouldAttItemValueHour = evaluateShouldAttItemValue(attendConfigResp, attRule.getShouldAttendHour());
            resultNodeList.add(shouldAttItemValueHour);
        }
        // 2、评估结果 原始出勤、实际出勤
        resultNodeList.addAll(evaluateOriginAttItemValue(context));
        // 3、获取所有的自定义项（自定义项归入评估结果）
        List<AttItemValue> customDurationAttItemValueList = evaluateCustomDurationAttItemValues(context, resultNodeList, dataNodes);
        // Appended after the should-attend and origin values, which were passed in so custom
        // durations can read them.
        resultNodeList.addAll(customDurationAttItemValueList);
        LOG.debug("AttEvaluator.resultNodeList.size={}", resultNodeList.size());

        // 调用扩展方法
        List<AttItemValue> customExtValues = evaluateCustomExt(context, resultNodeList);
        // The plugin sees the list including custom durations; what it returns is appended and
        // never replaces existing items.
        resultNodeList.addAll(customExtValues);

        // 调用考勤结果自定义计算项扩展
        List<AttItemValue> attItemValues = AttExtHelper.afterExecAttendance(context, resultNodeList, attRule, chainDateShiftSpec);
        // Runs last, so it receives should-attend, origin, custom and plugin items.
        resultNodeList.addAll(attItemValues);

        return TieDataResultStd.success(resultNodeList);
    }

    /**
     * Fills the fields in dependency order: schedule and shift first, because the calc-entry
     * lookup needs the date type, date attribute and rest flag; then plan, rule and calc entries;
     * then the configuration, which needs the rule; and last the actual attendance buckets for the
     * plugin event.
     */
    private void initParams(TieContextStd context) throws IllegalArgumentException {
        chainDate = context.getChainDate();
        attItemSpecData = ContextUtil.getAttItemSpecData(context);
        chainDateAttFileModel = ContextUtil.getAttFile(context, chainDate);

        // 获取排班信息
        shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        chainDateShiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        DateAttribute periodChainDateAttr = shiftTableSingle.getDateAttribute(chainDate);
        DateType periodChainDateType = shiftTableSingle.getDateType(chainDate);
        // Shift id 0 counts the same as no shift, so the day is excluded in both cases.
        if (chainDateShiftSpec == null || chainDateShiftSpec.getId() == 0) {
            // 链路日 未获取到班次信息
            LOG.debug(String.format(Locale.ROOT, "not find matched shiftInfo in %s",
                    WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
            throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched shiftInfo in %s",
                    WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
        }
        // Rest-day flag of the shift, one of the keys used below to match rule calc entries.
        boolean off = chainDateShiftSpec.isOff();
        // Date type id 0 is handled like a missing date type and also excludes the day.
        if (periodChainDateType == null || periodChainDateType.getId() == 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched dateType info in %s",
                    WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
        }
        attPlan = chainDateAttFileModel.getAttPlan(chainDate);
        if (attPlan == null) {
            LOG.warn("not find matched attendance plan");
            throw new IllegalArgumentException("not find matched attendance plan");
        }
        // Picks the plan's rule for this date; the context is passed along to the lookup.
        this.attRule = AttPlanEvalService.getInstance()
                .getAttRuleByAttPlanAndDateInfo(attPlan, chainDate, context);
        if (this.attRule == null) {
            LOG.warn("not find matched attendance plan");
            throw new IllegalArgumentException("not find matched attendance rule");
        }
        // 根据链路日信息 获取匹配的 考勤规则计算项信息列表
        this.attRuleCalList = AttPlanEvalService.getInstance().getAttRuleListCalByAttRuleAndDateInfo(
                attRule, periodChainDateType, off, periodChainDateAttr,chainDateAttFileModel,ContextUtil.getLimitScopeMap(context));
        // Only the first matched calc entry becomes attRuleCal; the whole list is kept because a
        // rule that allows multiple segments collects custom durations from every entry.
        if (attRuleCalList != null && !attRuleCalList.isEmpty()) {
            this.attRuleCal = attRuleCalList.get(0);
        }
        // A missing calc entry is only logged; evaluation goes on, and the custom duration step
        // returns no items when the field is null.
        if (attRuleCal == null) {
            LOG.warn("not find matched attendance attRuleCal");
        }
        // 根据链路日信息，从考勤规则获取有效的考勤配置信息
        this.attendConfig = (AttendConfig)this.attRule.getAttendConfigTimeSeqBo().getVersionByDate(chainDate);
        AttendConfigEvalService attendConfigEvalService = (AttendConfigEvalService)WTCAppContextHelper.getBean(
                AttendConfigEvalService.class);
        // getAttConfig reads attendConfig, so the version lookup above must come first.
        this.attendConfigResp = attendConfigEvalService.getAttendInfo(getAttConfig());
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator_initParams  this.attendConfigResp = {}",
                    JSON.toJSONString(this.attendConfigResp));
        }
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        // Actual attendance source of the configuration mix; the buckets it selects are kept only
        // for the plugin event, and evaluateOriginAttItemValue filters the raw buckets again for
        // the sum.
        BizDataSource actualAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1110_S);
        // Casting requires every node returned by filterDataSource to be a TimeBucketStd; with no
        // source configured, every raw bucket is cast as it is.
        actualFilterResult = filterDataSource(actualAttDataSource, rawTimeBuckets).stream().map(TimeBucketStd.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Builds a new query from the current fields on every call, so it is only meaningful after
     * initParams has set the configuration, file, date, schedule and rule.
     */
    private AttendConfigQuery getAttConfig() {
        AttendConfigQuery query = new AttendConfigQuery();
        query.setAttendConfig(this.attendConfig);
        query.setBoId(chainDateAttFileModel.getBid());
        query.setQueryDate(chainDate);
        query.setShiftTableSingle(this.shiftTableSingle);
        query.setAttRule(attRule);
        return query;
    }

    /**
     * Inputs are the values of all handle results in dataNodes plus the items already evaluated;
     * each custom duration is evaluated in list order, and its result is merged back into the
     * inputs so a later duration can build on an earlier one.
     */
    private List<AttItemValue> evaluateCustomDurationAttItemValues(TieContextStd context, List<AttItemValue> attItemValues, List<TieDataNodeStd> dataNodes) {
        List<AttItemValue> resultList = Lists.newLinkedList();
        // Only the first calc entry is checked here; when it has no custom durations, the method
        // returns before the multi-segment branch below.
        if (this.attRuleCal == null || CollectionUtils.isEmpty(attRuleCal.getAttCustomDurations())) {
            return resultList;
        }
        // 准备用于计算的相关数据
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        Map<Long, BigDecimal> dataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        // 单独处理次数项的数据，后续计算次数项时使用
        Map<Long, BigDecimal> timeDataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        // Count items with a value go into timeDataMap by item bid; every other item, including a
        // count item with a null value, gives its seconds to dataMap.
        attItemValueMap.forEach((key, value) -> {
            if (value.getAttItemInstance().getAttItemSpec().getDataType() == DataType.TIMES
                    && value.getAttItemInstance().getItemValue() != null) {
                timeDataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(),
                        value.getAttItemInstance().getItemValue());
            } else {
                dataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(),
                        value.getAttItemInstance().getSecondDecimal());
            }
        });
        // 合并已评估的项，计算自定义项时可取到其值
        for (AttItemValue attItemValue : attItemValues) {
            // Merging adds rather than replaces: if handle results give item A 3600 seconds and an
            // evaluated item with the same bid adds 1800, item A's input becomes 5400.
            dataMap.merge(attItemValue.getAttItemInstance().getAttItemSpec().getBid(), attItemValue.getAttItemInstance().getSecondDecimal(), BigDecimal::add);
        }
        // Every node of the context, offered to each custom duration to choose its parent nodes;
        // this is separate from the dataNodes parameter that fed the inputs.
        List<TieDataNodeStd> allItemNodes = context.getAllDataNodes().stream().collect(Collectors.toList());
        List<TimeSeqBo<AttCustomDuration>> needDealCustomList = new ArrayList<>();
        // With multiple segments allowed, the durations of every matched calc entry are taken in
        // entry order; otherwise only those of the first entry.
        if (attRule.isMultiAllow()){
            // 允许多段：汇总所有匹配的计算项中的自定义计算项
            for (AttRuleCal attRuleCalTemp : attRuleCalList) {
                needDealCustomList.addAll(attRuleCalTemp.getAttCustomDurations());
            }
        }else {
            needDealCustomList.addAll(attRuleCal.getAttCustomDurations());
        }
        // Holds the item bids already produced: the first duration for an item is evaluated and
        // later ones for the same item are skipped, so two entries sharing an item give one
        // result.
        Set<Long> existAttItemSet = new HashSet<>(needDealCustomList.size());
        for (TimeSeqBo<AttCustomDuration> attCustomDurationTimeBo : needDealCustomList) {
            // A duration with no version valid on the chain date is skipped before its item spec
            // is looked up.
            AttCustomDuration attCustomDuration = attCustomDurationTimeBo.getVersionByDate(this.chainDate);
            if (attCustomDuration == null) {
                continue;
            }
            // A valid duration whose item spec is missing throws; because only initParams is
            // wrapped in doEvaluate, this exception leaves doEvaluate.
            AttItemSpec attCustomAttItem = this.attItemSpecData.getByBidAndDate(attCustomDuration.getAttItemBid(),
                    chainDate);
            if (attCustomAttItem == null) {
                LOG.warn(
                        "AttendConfigResp.evaluateCustomDurationAttItemValues attCustomAttItem should not be null,periodFirstDate = {},attITemBid={},attCustomDurationBId = {},attItemNumber ={}",
                        this.chainDate, attCustomDuration.getAttItemBid(), attCustomDuration.getBid(),
                        attCustomDuration.getAttItemNumber());
                throw new IllegalArgumentException("attCustomAttItem should not be null");
            }

            // The duplicate check comes after the spec lookup, so a missing spec throws even for
            // an item that was already produced.
            if (existAttItemSet.contains(attCustomDuration.getAttItemBid())) {
                continue;
            }
            existAttItemSet.add(attCustomDuration.getAttItemBid());

            // Count items are computed from timeDataMap and get no day value; duration items are
            // computed from dataMap and converted to days with the chain date's shift.
            if (attCustomAttItem.getDataType() == DataType.TIMES) {
                // 次数评估
                BigDecimal times = attCustomDuration.getTimes(timeDataMap);
                AttItemInstance attCustomAttItemInstance = new AttItemInstance(attCustomAttItem, times);

                resultList.add(AttItemValue.builder()
                        .parentDataNodes(attCustomDuration.filterAttItems(allItemNodes))
                        .attItemInstance(attCustomAttItemInstance)
                        .evaluationRule(EvaluationRuleModel.of(this.attRule.getId(), "wtp_attendrule"))
                        .build());

                // 放入次数数据，给后面的计算项提供数据支持
                timeDataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), times, BigDecimal::add);
            } else {
                // The seconds are also merged into dataMap under the custom item's bid below, so
                // later durations in the list can refer to this result.
                BigDecimal seconds = attCustomDuration.getSeconds(dataMap);
                BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);
                AttItemInstance attCustomAttItemInstance = new AttItemInstance(attCustomAttItem, day, seconds);

                resultList.add(AttItemValue.builder()
                        .parentDataNodes(attCustomDuration.filterAttItems(allItemNodes))
                        .attItemInstance(attCustomAttItemInstance)
                        .evaluationRule(EvaluationRuleModel.of(this.attRule.getId(), "wtp_attendrule"))
                        .build());

                // 放入时长数据，给后面的计算项提供数据支持
                dataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), seconds, BigDecimal::add);
            }
        }
        LOG.debug("AttEvaluator.evaluateCustomDurationAttItemValues.result:{}",
                resultList.stream().map(value -> value.getAttItemInstance().getSecondDecimal()).collect(Collectors.toList()));
        return resultList;
    }

    /**
     * The parent node list is empty because the value comes from the configuration response, not
     * from time buckets.
     */
    private AttItemValue evaluateShouldAttItemValue(AttendConfigResp resp, long attItemId) {
        if (resp == null) {
            LOG.warn("AttEvaluator.evaluateShouldAttItemValue resp is null");
            return null;
        }
        BigDecimal dayVal = resp.getAttendDay();
        BigDecimal secondVal = resp.getAttendHour();
        // If either value is missing, both are set to zero together so the day and hour stay
        // consistent.
        if (dayVal == null || secondVal == null) {
            LOG.warn("dayVal == null || secondVal == null, should not be null");
            dayVal = BigDecimal.ZERO;
            secondVal = BigDecimal.ZERO;
        }
        AttItemSpec shouldAttItem = attItemSpecData.getByBidAndDate(attItemId, this.chainDate);
        AttItemInstance shouldAttItemInstance = new AttItemInstance(shouldAttItem, dayVal, secondVal);
        LOG.debug("AttEvaluator.evaluateShouldAttItemValue.dayVal:{},secondVal:{}", dayVal, secondVal);
        return AttItemValue.builder()
                .parentDataNodes(Lists.newLinkedList())
                .attItemInstance(shouldAttItemInstance)
                .build();
    }

    /**
     * Returns up to two values, original attendance from the PD_1020_S source and actual
     * attendance from PD_1110_S, leaving out either one when its filter selects no buckets.
     */
    private List<AttItemValue> evaluateOriginAttItemValue(TieContextStd context) {
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        BizDataSource oriAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT,
                PreDataAttendAttr.PD_1020_S);
        BizDataSource actualAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT,
                PreDataAttendAttr.PD_1110_S);

        List<AttItemValue> result = Lists.newArrayListWithExpectedSize(2);
        AttItemValue attItemValue = filterSource(oriAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1020);
        AttItemValue acAttItemValue = filterSource(actualAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1040);
        if (attItemValue != null) {
            result.add(attItemValue);
        }
        if (acAttItemValue != null) {
            result.add(acAttItemValue);
        }
        return result;
    }

    /**
     * Returns null when the source selects no buckets, so the caller can drop the item instead of
     * recording a zero.
     */
    private AttItemValue filterSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets, long attItemId) {
        List<TieDataNodeStd> filterTimeBuckets = filterDataSource(attDataSource, rawTimeBuckets);
        if (CollectionUtils.isEmpty(filterTimeBuckets)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttEvaluator.filterSource filterTimeBuckets after filter is null");
            }
            return null;
        }
        // Only the first item instance of each bucket is counted, so every selected bucket must
        // carry at least one; buckets of 3600 and 1800 seconds give 5400.
        BigDecimal seconds = filterTimeBuckets.stream()
                .map(timeBucket -> timeBucket.getAttItemInstances().get(0).getSecondDecimal())
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
        // Days come from the chain date's shift, so the same seconds can give different day values
        // under different shifts.
        BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);

        AttItemSpec originAttItem = attItemSpecData.getByBidAndDate(attItemId, this.chainDate);
        LOG.debug("AttEvaluator.filterSource attItemId:{},originAttItem is null?:{}", attItemId, originAttItem == null);
        // The selected buckets become the parent nodes below, linking the result to the time it
        // was summed from.
        AttItemInstance originAttItemInstance = new AttItemInstance(originAttItem, null, day, seconds, null);

        LOG.debug("AttEvaluator.filterSource.result:{}", seconds);
        return AttItemValue.builder()
                .parentDataNodes(filterTimeBuckets)
                .attItemInstance(originAttItemInstance)
                .build();
    }

    /**
     * With no data source, the raw buckets are returned unfiltered and uncast; otherwise the
     * access service filters them by the source's condition and casts each result to
     * TimeBucketStd.
     */
    private List<TieDataNodeStd> filterDataSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets) {
        List<TieDataNodeStd> filterTimeBuckets = rawTimeBuckets;
        if (attDataSource != null) {
            AccessServiceImpl accessService = (AccessServiceImpl)WTCAppContextHelper.getBean(AccessServiceImpl.class);
            filterTimeBuckets = accessService.accessFilterByCondition(rawTimeBuckets, attDataSource.getCondition())
                    .stream()
                    .map(TimeBucketStd.class::cast)
                    .collect(Collectors.toList());
        }
        return filterTimeBuckets;
    }

    /**
     * 评估结果数据扩展
     */
    private List<AttItemValue> evaluateCustomExt(TieContextStd context, LinkedList<AttItemValue> resultNodeList) {
        // Calls the AttEvaluatorExpService plugin with the day's actual buckets and with handle
        // results for the current phase and for all phases, then turns the items the plugin put on
        // the event into item values.
        List<AttItemValue> customExtItems = Lists.newArrayListWithCapacity(10);
        WTCPluginProxy<AttEvaluatorExpService> pluginProxy =
                (WTCPluginProxy) ContextExtUtil.getExtPlugin(context, AttEvaluatorExpService.class.getName());
        // 扩展对象事件，接收参数
        AtomicReference<List<AttItemInstanceExt>> attItemSpecExtList = new AtomicReference<>(Collections.emptyList());

        // The callback can only hand back its result through a holder, so the event's list goes
        // into the AtomicReference, which starts empty in case the callback does not run.
        pluginProxy.invokeReplace(attExpService -> {
            // 实际出勤回传
            List<TimeBucketExt> actualFilterResultExt = Lists.newArrayListWithExpectedSize(actualFilterResult.size());
            // Uses the buckets that initParams filtered with the actual attendance source.
            for (TimeBucketStd timeBucketStd : actualFilterResult) {
                TimeBucketExt ext = ContextExtUtil.covertTimeBucketExt(timeBucketStd);
                actualFilterResultExt.add(ext);
            }
            // 所有时段结果 考勤基础数据结果
            List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
            TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
            // The all-phase map and the current-phase map are built from the same nodes, shift,
            // result list and step identity, then converted to extension models keyed by id.
            Map<Long, AttItemValue> allHandleResultAndAttItemValue = TieContextUtil.getAllHandleResultAndAttItemValue(
                    allDataNodes, chainDateShiftSpec, resultNodeList, tieStepIdentity);
            Map<Long, AttItemInstanceExt> allHandleResultAttInstanceMap = ContextExtUtil.convertToAttItemInstanceMap(allHandleResultAndAttItemValue);
            // 当前阶段计算结果
            Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(
                    allDataNodes, chainDateShiftSpec, resultNodeList, tieStepIdentity);
            Map<Long, AttItemInstanceExt> curStageAttItemInstanceExtMap = ContextExtUtil.convertToAttItemInstanceMap(curPhaseHandleResultAndAttItemValue);
            TiePhaseIdentity phaseIdentity = tieStepIdentity.getPhaseIdentity();
            // The phase result reaches the event as its code string.
            String tiePhaseRusult = phaseIdentity.getResult().getCode();

            OnEvaluateAttendanceEndEvent endEvent = new OnEvaluateAttendanceEndEvent(ContextExtUtil.getTieContextExt(context),
                    actualFilterResultExt, curStageAttItemInstanceExtMap, allHandleResultAttInstanceMap, tiePhaseRusult);
            attExpService.onEvaluateAttendanceEnd(endEvent);
            // Read after onEvaluateAttendanceEnd returns, so items the plugin added to the event
            // are collected.
            attItemSpecExtList.set(endEvent.getAttItemSpecExtList());
        });

        // Nothing is converted when the plugin leaves the list empty, and the method returns an
        // empty list.
        if(CollectionUtils.isNotEmpty(attItemSpecExtList.get())) {
            for (AttItemInstanceExt attItemInstanceExt : attItemSpecExtList.get()) {
                customExtItems.add(ContextExtUtil.covertAttItemValue(attItemInstanceExt));
            }
        }
        return customExtItems;
    }
}
