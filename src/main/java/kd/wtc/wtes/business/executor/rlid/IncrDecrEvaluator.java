/*
 * Computes the increase/decrease attendance item values for one person on one chain date.
 * doEvaluate resolves the plan for the date, then the rule (either its versioned rule or one
 * chosen by the rule engine), then each rule detail dated for that day. Each detail's entries go
 * to a builder by trigger mode A, B or C, and the builders append AttItemValue nodes to the
 * tieAllDataNodeList field. A line-scoped context variable "INCR_DECR_ATT_ITEMS", a map from date
 * to item bid to instance, keeps each day's values so the next day can carry them forward or add
 * to them, and limit expressions read it too. Labels on the nodes decide at the end which nodes
 * are returned, which are zeroed in that cache, and which are published as chain-scoped continuing
 * items.
 */
package kd.wtc.wtes.business.executor.rlid;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.ITieDataNodeExt;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Label;

/**
 * description: 增减计算评估器
 *
 */
public class IncrDecrEvaluator implements TieEvaluatorStd {

    private final static Log LOG = LogFactory.getLog(IncrDecrEvaluator.class);

    /**
     * Working list for one evaluation. doEvaluate recreates it before walking the rule details,
     * and every builder and removal method below appends to or prunes this field, not the list
     * parameter it receives.
     */
    private List<TieDataNode> tieAllDataNodeList;

    /**
     * Returns an exclusion carrying a warning when no plan or no rule applies on the chain date.
     * Otherwise it returns success with only the nodes labelled "labelRecord". The cache and label
     * work after the detail loop depends on every builder having finished, so the detail loop must
     * run first.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        List<TieDataNode> tieDataNodeList = null;

        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // The plan is picked by chain date from the current attendance file, so the same person
        // can use different plans on different days.
        IncrDecrPlan incrDecrPlan = attFileModel.getIncrDecrPlan(chainDate);

        if (incrDecrPlan == null) {
            return TieDataResultStd.exclusion(
                new TieMessageStd(
                    TieMsgLevel.WARNING, String.format("There is no IncrDecrPlan exists for attPersonId=%s, chainDate=%s",
                    attPersonId, chainDate)));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("IncrDecrEvaluator calculate begin,chainDate[{}],incrdecrPlan:{}",chainDate, incrDecrPlan.getId());
        }

        // May come from a dated version of a fixed rule or from the rule engine; null means
        // neither produced a rule for this date.
        IncrDecrRule rule = getIncrDecrRule(chainDate, context, incrDecrPlan);

        if (null == rule) {
            return TieDataResultStd.exclusion(
                new TieMessageStd(
                    TieMsgLevel.WARNING, String.format("There is no IncrDecrRule exists for attPersonId=%s, chainDate=%s",
                    attPersonId, chainDate)));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("IncrDecrEvaluator calculate begin,incrdecrRule:{}",rule.getId());
        }

        // 所有的 rawTime（考勤原始时间）
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();

        // 获取匹配到的【规则明细】
        List<IncrDecrConf> configList = getMatchConfigByIncrDecrRule(rule, chainDate);
        /*
         * 算法流程：
         *  1.获取当前规则的所有规则明细
         *  2.跳过适用类型为 2 的规则明细
         *  3.根据不同的触发方式生成节点 (A:针对考勤项目，B:指定时间点，C:不限制），分别进行处理
         *    每个规则明细可能会有多行结果，这里会将所有的结果加到 tieAllDataNodeList 集合中
         */
        tieAllDataNodeList = new LinkedList<>();
        // Details are processed in the order getMatchConfigByIncrDecrRule returned them. That
        // order matters because later details can reset, accumulate onto or remove nodes that
        // earlier details produced for the same item.
        for (IncrDecrConf conf : configList) {
            // A detail whose suit type is "2" is never evaluated here.
            if (HRStringUtils.equals("2", conf.getSuitType())) {
                continue;
            }

            getTieDataNodeListFromConf(conf, tieDataNodeList, context, rawTimeBuckets);
        }

        // 获取需要清零的持续节点，缓存值置为0
        List<AttItemInstance> zerIncrDecrList = tieAllDataNodeList.stream().filter(
                tieDataNode -> tieDataNode.getLabelSet().containsKey("labelIncrDecrRecord"))
            .filter(tieDataNode -> tieDataNode.getLabelSet().containsKey("labelIncrDecrReturnZero"))
            .map(ITieDataNodeExt::getAttItemInstances).flatMap(Collection::stream)
            .collect(Collectors.toList());

        // Both labels together appear only on a node for an item whose compare-mode A trigger
        // fired in continueTriggerAttItem. Overwriting today's cached value with zero makes the
        // next day's getPreInstanceSerialLimit start from zero, while the node itself is still
        // returned here if it also carries "labelRecord".
        if (WTCCollections.isNotEmpty(zerIncrDecrList)) {
            for (AttItemInstance instance : zerIncrDecrList) {
                updateCurrContinueItemValue(context, instance);
            }
        }

        // 获取需要持续计算的节点
        List<AttItemInstance> attIncrDecrList = tieAllDataNodeList.stream()
            .filter(tieDataNode -> tieDataNode.getLabelSet().containsKey("labelIncrDecrRecord"))
            .filter(tieDataNode -> !tieDataNode.getLabelSet().containsKey("labelIncrDecrReturnZero"))
            .map(ITieDataNodeExt::getAttItemInstances).flatMap(Collection::stream)
            .collect(Collectors.toList());

        // The continuing instances go to CHAIN scope as a list under the same variable name; the
        // LINE-scoped date map stays a separate variable.
        if (WTCCollections.isNotEmpty(attIncrDecrList)) {
            context.setVariable("INCR_DECR_ATT_ITEMS", attIncrDecrList, VScope.CHAIN);
        }

        // 只返回需要写入考勤记录的节点
        List<TieDataNode> resultDataList = tieAllDataNodeList.stream()
            .filter(tieDataNode -> tieDataNode.getLabelSet().containsKey("labelRecord")).collect(
                Collectors.toList());
        // 移除上一天的缓存结果
        Map<LocalDate, Map<Long, AttItemInstance>> map =
            (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        // Only the previous day's entry is removed, and today's entry stays for tomorrow's lookup.
        // For example, evaluating the 5th drops the 4th and keeps the 5th, so a day-by-day run
        // never holds much more than two days.
        if (WTCCollections.isNotEmpty(map)) {
            map.remove(chainDate.minusDays(1));
        }
        // 计算开始日，清空该人员的历史考勤记录明细
        AttSubject.AttSubjectEntry attSub = context.getAttSubjectEntry();
        // On the first date of the subject's range, the person's stored record details are dropped
        // only after this day's lookups have used them. So getPreInstanceFromAttRecordDetail can
        // still read the stored value for the day before the start date, and later days must rely
        // on the LINE cache.
        if (attSub.getCurrentDate().equals(attSub.getStartDate())) {
            AttRecordDetailTable recordDetailTable =
                context.getInitParamMust("ATT_RECORD_DETAIL", AttRecordDetailTable.class);
            if (null != recordDetailTable) {
                recordDetailTable.removeByPersonId(context.getAttPersonId());
            }
        }
        return TieDataResultStd.success(resultDataList);
    }

    // 触发方式为 A:针对考勤项目
    protected void getTieDataNodeListBySerialLimit(IncrDecrConf conf,
        List<TieDataNode> tieDataNodeList, TieContextStd context, IncrDecrConfEntry entry) {
        // 获取班次信息
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // Only trigger mode A with serial limit "true" (case-insensitive) carries the previous
        // value forward. This path runs when a day has no raw time buckets or none pass the
        // condition, so no new increment is added.
        String triggerMode = conf.getTriggerMode();
        // 只处理触发方式为 A:针对考勤项目
        if (!"A".equals(triggerMode)) {
            return;
        }

        String serialLimit = entry.getSerialLimit();
        if (HRStringUtils.equalsIgnoreCase("true", serialLimit)) {
            // 持续计算
            continueAttItemValue(
                tieDataNodeList, context, conf, entry, attItemSpecData, shiftSpec, chainDate);
        }
    }

    /**
     * The shift spec and item spec data are looked up once per detail and shared by all its
     * entries. The trigger mode belongs to the detail, so all entries of one detail take the same
     * branch.
     */
    protected void getTieDataNodeListFromConf(IncrDecrConf conf,
        List<TieDataNode> tieDataNodeList, TieContextStd context,
        List<TieDataNodeStd> rawTimeBuckets) {
        // 获取班次信息
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // 触发方式【 A:针对考勤项目 / B:指定时间点 / C:不限制】
        String triggerMode = conf.getTriggerMode();

        for (IncrDecrConfEntry entry : conf.getEntry()) {
            if ("B".equals(triggerMode)) { // B:指定时间点
                getTieDataNodeListByFixTime(context, rawTimeBuckets, entry, conf, attItemSpecData, shiftSpec, tieDataNodeList);
            }
            else if ("A".equals(triggerMode)) { // A:针对考勤项目
                getTieDataNodeListByAttProject(context, rawTimeBuckets, entry, conf, attItemSpecData, shiftSpec, tieDataNodeList);
            }
            else if ("C".equals(triggerMode)) { // C:不限制
                getTieDataNodeListByNoLimit(context, rawTimeBuckets, entry, conf, attItemSpecData, shiftSpec, tieDataNodeList);
            }
            else {
                // An unknown or null trigger mode throws error code "002" and stops the whole
                // evaluation for this person and date.
                throw new WtesBizException(
                    new ErrorCode("002", ResManager.loadKDString("增减触发方式配置异常。",
                        "IncrDecrEvaluator_0", "wtc-wtes-business", new Object[0])));
            }
        }
    }

    // C:不限制
    protected void getTieDataNodeListByNoLimit(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets,
        IncrDecrConfEntry entry, IncrDecrConf conf, AttItemSpecData attItemSpecData, ShiftSpec shiftSpec,
        List<TieDataNode> tieDataNodeList) {

        // 获取班次信息
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        LocalDate chainDate = context.getChainDate();

        // A new service instance is created per call; it holds no state this method relies on.
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        // 不依赖时间段判断日期范围条件是否满足
        boolean matchDateRange = dateRangeService.filterDataNodesWithoutTimeArr(WTCDateRangeSource.IDP, context, conf.getDateConditionAccessDto(), shiftTableSingle, chainDate);
        // Stops only when there are no buckets and the date range does not match either. A
        // matching date range alone is enough to produce a value on a day with no punches.
        if (CollectionUtils.isEmpty(rawTimeBuckets) && !matchDateRange) {
            LOG.debug("IncrDecrEvaluator calculate NoLimit type,not found rawTimeBuckets");
            return;
        }

        // 直接从rawTimeBuckets获取所有的考勤流水(TimeBucket)
        List<TimeBucketStd> timeBucketStds = RawTimeBucket.cast(rawTimeBuckets);
        // The copied buckets are used only for the emptiness check below; the amount does not
        // depend on them.
        List<TimeBucket> collect = timeBucketStds.stream().map(TimeBucketStd::unwrapAndCopy).collect(Collectors.toList());

        // 条件不为空时，获取符合条件的流水
        if (HRStringUtils.isNotEmpty(conf.getCondition())) {
            // When a condition is set, the unfiltered copy is replaced by the buckets that satisfy
            // the detail's date condition.
            collect = dateRangeService.filterDataNodes(WTCDateRangeSource.IDP, context, RawTimeBucket.cast(rawTimeBuckets), conf.getDateConditionAccessDto());
        }

        // The same either-or rule applies after filtering: a matched date range still lets the
        // entry fire with zero qualifying buckets.
        if (CollectionUtils.isEmpty(collect) && !matchDateRange) {
            LOG.debug("IncrDecrEvaluator calculate NoLimit type,after Condition not found TimeBuckets");
            return;
        }

        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(entry.getCurAttItemId(), chainDate);
        String incdecRelation = entry.getIndecrRel();
        // 增减
        BigDecimal amount = entry.getIndecrValue();
        // Relation "B" turns the configured value into a decrease, for example 2 becomes -2; any
        // other relation keeps it as an increase.
        if (StringUtils.equals(incdecRelation, "B")) {
            amount = BigDecimal.ZERO.subtract(amount);
        }
        AttItemInstance attItemInstance = null;
        DataType dataType = attItemSpec.getDataType();
        // A times item keeps the amount as a count. A duration item converts it to seconds and
        // then to days through the shift spec, so both representations sit on the instance.
        if (DataType.TIMES == dataType) { // 次数
            attItemInstance = new AttItemInstance(attItemSpec, amount);
        }
        else if (DataType.DURATION == dataType) { // 时长
            BigDecimal secondsAmount = getSecond(attItemSpec.getUnit(), amount, shiftSpec);
            BigDecimal dayAmount = shiftSpec.secondsToDays(secondsAmount);
            // Example: unit hour with amount 1.5 gives 5400 seconds, and the day figure depends on
            // how the shift spec turns seconds into days. The instance is then cached with reset
            // false, which adds it to any value already cached today for this item, and is
            // recorded as a node labelled only "labelRecord", so it is written but never carried
            // to the next day.
            attItemInstance = new AttItemInstance(attItemSpec, dayAmount, secondsAmount);
        }

        // 缓存计算结果
        cacheAttItemInstanceMap(attItemInstance, context, false, amount, tieDataNodeList, attItemSpec, shiftSpec);

        // 构造 AttItemValue 结果值
        tieAllDataNodeList.add(AttItemValue.builder().attItemInstance(attItemInstance)
            .evaluationRule(EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
            .parentDataNodes(Collections.emptyList()).addLabel(Label.of("labelRecord")).matchedRule(conf).build());
    }

    /**
    * description:缺省触发、条件触发
    *
    */
    protected void getTieDataNodeListByAttProject(TieContextStd context,
        List<TieDataNodeStd> rawTimeBuckets, IncrDecrConfEntry entry, IncrDecrConf conf,
        AttItemSpecData attItemSpecData, ShiftSpec shiftSpec, List<TieDataNode> tieDataNodeList) {
        // 是否持续计算项目
        boolean isSerialLimit =
            HRStringUtils.equalsIgnoreCase("true", entry.getSerialLimit()) ? true : false;
        // With no raw buckets for the day, a serial-limit entry still carries its previous value
        // forward; a non-serial entry produces nothing.
        if (CollectionUtils.isEmpty(rawTimeBuckets)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("IncrDecrEvaluator calculate AttProject type,not found rawTimeBuckets");
            }
            if (isSerialLimit) {
                //前一时间范围计算值不为0则继续计算
                getTieDataNodeListBySerialLimit(conf, tieDataNodeList, context, entry);
            }
            return;
        }
        LocalDate chainDate = context.getChainDate();

        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        // 直接从rawTimeBuckets获取所有的考勤流水(TimeBucket)
        List<TimeBucketStd> timeBucketStds = RawTimeBucket.cast(rawTimeBuckets);
        // Copies of the raw buckets; when a condition exists they are replaced by the
        // condition-filtered list, and only emptiness is tested afterwards.
        List<TimeBucket> collect = timeBucketStds.stream().map(TimeBucketStd::unwrapAndCopy).collect(Collectors.toList());

        // 条件不为空 再 在rawTimeBuckets基础上获取符合条件的流水
        if (HRStringUtils.isNotEmpty(conf.getCondition())) {
            collect = dateRangeService.filterDataNodes(WTCDateRangeSource.IDP, context, RawTimeBucket.cast(rawTimeBuckets), conf.getDateConditionAccessDto());
        }

        // No qualifying buckets is treated like a day with no buckets: only the carry-forward path
        // can run.
        if (CollectionUtils.isEmpty(collect)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("IncrDecrEvaluator calculate AttProject type,after condition not found TimeBuckets");
            }
            if (isSerialLimit) {
                //前一时间范围计算值不为0则继续计算
                getTieDataNodeListBySerialLimit(conf, tieDataNodeList, context, entry);
            }
            return;
        }

        // 解析限制条件表达式
        if (parseExpress(context, chainDate, entry, shiftSpec)) {
            // When the limit expression holds, a serial entry builds one continuing node and may
            // then fire its trigger item. A non-serial entry builds one node per result row
            // instead.
            if (isSerialLimit) {
                //生成新增减节点
                newAttItemValue(tieDataNodeList, context, conf, entry, attItemSpecData, shiftSpec, chainDate);
                // 如果有触发项目，且触发结果满足，输出触发结果项目
                continueTriggerAttItem(context, conf, entry, attItemSpecData, shiftSpec);
            }
            else {
                // 不持续项目 只生成结果报表数据
                newAttItemValueList(tieDataNodeList, context, conf, entry, attItemSpecData, shiftSpec, chainDate);
            }
        }
        else {
            // When the expression is false, only serial entries react, by resetting to zero or
            // carrying forward in getTieDataNodeListBySerialLimitNotMatch.
            if (isSerialLimit) {
                // 条件不满足时的持续计算处理
                getTieDataNodeListBySerialLimitNotMatch(conf, tieDataNodeList, context,
                    entry);
            }
        }

    }

    /**
    * description:获取结果为0的增减项目流水（持续记录）--与未匹配到条件规则需分开处理
    *
    */
    protected void getTieDataNodeListBySerialLimitNotMatch(IncrDecrConf conf,
        List<TieDataNode> tieDataNodeList, TieContextStd context, IncrDecrConfEntry entry) {
        // 获取班次信息
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // Handles a serial entry whose limit expression evaluated false.
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // Day type "D" matches every date attribute; "A", "B" and "C" must match through
        // isSameDateType.
        boolean isSameDateType =
            isSameDateType(shiftTableSingle.getDateAttribute(chainDate).getCode(),
                entry.getDayType()) || HRStringUtils.equals("D", entry.getDayType());
        boolean isSameShiftType = isSameShiftType(shiftSpec, entry);
        // On a day the entry covers, the unmet condition restarts the running value at zero. On a
        // day it does not cover, the previous value is carried forward unchanged.
        if (isSameDateType && isSameShiftType) {
            AttItemSpec attItemSpec =
                attItemSpecData.getByBidAndDate(entry.getCurAttItemId(), chainDate);
            // 直接新建初始化一个0值
            AttItemInstance attItemInstance = null;
            // Types other than times and duration leave the instance null; the removal and cache
            // calls then return at once because they reject null.
            DataType dataType = attItemSpec.getDataType();
            if (DataType.TIMES == dataType) { // 次数
                attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.ZERO);
            }
            else if (DataType.DURATION == dataType) { // 时长
                attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.ZERO, BigDecimal.ZERO);
            }
            //删除之前同项目的持续节点
            removeBeforeSameContinueAttItem(tieDataNodeList, attItemInstance, context);
            // Earlier "continue" nodes of this item were just removed and rolled back out of
            // today's cache. Caching zero with reset false then leaves any remaining cached value
            // as it was (0 + cached), or stores zero when the item has no cache entry.
            cacheAttItemInstanceMap(attItemInstance, context, false, BigDecimal.ZERO, tieDataNodeList, attItemSpec, shiftSpec);

            // Labelled only "labelIncrDecrRecord", so the zero takes part in continuation but is
            // not returned as a record row.
            tieAllDataNodeList.add(AttItemValue.builder().attItemInstance(attItemInstance)
                .evaluationRule(EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
                .parentDataNodes(Collections.emptyList())
                .addLabel(Label.of("labelIncrDecrRecord")).matchedRule(conf)
                .build());
        }
        else {
            // 满足后未满足，也得走持续计算的逻辑
            continueAttItemValue(tieDataNodeList, context, conf, entry, attItemSpecData, shiftSpec, chainDate);
        }
    }



    /**
     *
     * description:特定时间触发
     */
    protected void getTieDataNodeListByFixTime(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets,
        IncrDecrConfEntry entry, IncrDecrConf conf, AttItemSpecData attItemSpecData, ShiftSpec shiftSpec,
        List<TieDataNode> tieDataNodeList) {
        // Without raw buckets no fixed time point can fall inside one, so nothing is produced and
        // no carry-forward happens.
        if (CollectionUtils.isEmpty(rawTimeBuckets)) {
            LOG.debug("IncrDecrEvaluator calculate fixTime type,not found rawTimeBuckets");
            return;
        }
        LocalDate chainDate = context.getChainDate();

        // The INCR_DECR data source is optional; when it is configured, its condition narrows the
        // buckets before the detail's own condition is applied.
        BizDataSource attDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.INCR_DECR);

        // 按数据源条件过滤考勤流水
        List<TieDataNodeStd> filterTimeBuckets = rawTimeBuckets;
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        if (attDataSource != null) {
            // The access service comes from the application context as a bean, unlike the date
            // range service, which is created directly.
            IAccessService accessService = (IAccessService) WTCAppContextHelper.getBean(AccessServiceImpl.class);
            // The filtered nodes are cast back to TimeBucketStd so the same RawTimeBucket
            // conversion can be reused.
            filterTimeBuckets = accessService.accessFilterByCondition(rawTimeBuckets, attDataSource.getCondition()).stream()
                .map(TimeBucketStd.class::cast)
                .collect(Collectors.toList());
        }

        if (CollectionUtils.isEmpty(filterTimeBuckets)) {
            LOG.debug("IncrDecrEvaluator calculate fixTime type,not found TimeBuckets");
            return;
        }

        List<TimeBucketStd> timeBucketStds = RawTimeBucket.cast(filterTimeBuckets);
        List<TimeBucket> collect = timeBucketStds.stream().map(TimeBucketStd::unwrapAndCopy).collect(Collectors.toList());

        // 条件不为空时，获取符合条件的流水
        if (HRStringUtils.isNotEmpty(conf.getCondition())) {
            collect = dateRangeService.filterDataNodes(WTCDateRangeSource.IDP, context, RawTimeBucket.cast(filterTimeBuckets), conf.getDateConditionAccessDto());
        }

        if (CollectionUtils.isEmpty(collect)) {
            return;
        }

        // Only the first bucket that contains the configured time point matters. So an entry
        // yields at most one node per day, however many buckets cover that time.
        collect.stream()
            // 判断指定时间点在考勤流水的范围内
            .filter(timeBucket -> isTheFixDatePrecedeTimeBucket(timeBucket, entry)).findFirst()
            // 存在符合的流水则生成增减节点
            .ifPresent(timeBucket -> newAttItemValue(tieDataNodeList, context, conf, entry,
                attItemSpecData, shiftSpec, chainDate));
    }

    /**
     * Setting way "2" always asks the rule engine. Any other value uses the plan's versioned rule
     * and falls back to the engine only when the plan has none. The result is null when no version
     * covers the chain date.
     */
    protected IncrDecrRule getIncrDecrRule(LocalDate chainDate, TieContextStd context,
        IncrDecrPlan incrDecrPlan) {
        IncrDecrRule rule;
        if (!HRStringUtils.equalsIgnoreCase("2", incrDecrPlan.getSetRuleWay())) {
            TimeSeqBo<IncrDecrRule> ruleTimeSeqBo = incrDecrPlan.getIncrDecrRule();
            if (null != ruleTimeSeqBo) {
                rule = (IncrDecrRule) incrDecrPlan.getIncrDecrRule().getVersionByDate(chainDate);
            }
            else {
                rule = getEngineRule(context, incrDecrPlan, chainDate);
            }
        }
        else {
            // 策略引擎
            rule = getEngineRule(context, incrDecrPlan, chainDate);
        }
        return rule;
    }

    /**
     * Calls the engine for this plan and collects the ids of "wtp_incdecrules" results in engine
     * order. It returns the chain-date version of the first id known to the metadata, even when
     * that version is null, without trying later ids.
     */
    protected IncrDecrRule getEngineRule(TieContextStd context, IncrDecrPlan incrDecrPlan, LocalDate chainDate) {
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.idp.getSceneNumber(), RuleEngineEnum.idp.getBizApp(),
            incrDecrPlan.getId());
        ruleParam.setScenePlanName(RuleEngineEnum.idp.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        List<Long> ids = getRuleIds(policyResults, "wtp_incdecrules");
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        for (Long id : ids) {
            TimeSeqBo<IncrDecrRule> bizRuleById =
                (TimeSeqBo<IncrDecrRule>) ruleEngineMetaData.getBizRuleById(id);
            if (null != bizRuleById) {
                return bizRuleById.getVersionByDate(chainDate);
            }
        }
        return null;
    }

    /**
     * Delegates with null data nodes; the two-argument form reads raw buckets and all data nodes
     * from the context instead.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, null);
    }

    /**
     * Keeps the rule's tuple order and drops tuples whose detail has no version on the chain date,
     * so an empty list is possible and simply yields no nodes.
     */
    protected List<IncrDecrConf> getMatchConfigByIncrDecrRule(IncrDecrRule rule,
        LocalDate chainDate) {
        List<IncrDecrConf> configList = new LinkedList<>();
        List<IncrDecrRule.Tuple> tuples = rule.getEntities();
        for (IncrDecrRule.Tuple tuple : tuples) {
            IncrDecrConf incrDecrConf =
                tuple.getIncrDecrConfBo().getVersionByDate(chainDate);
            if (null != incrDecrConf) {
                configList.add(incrDecrConf);
            }
        }
        return configList;
    }

    /**
     * The regular time is a number of seconds after midnight, added to the bucket's start day and,
     * for buckets spanning days, also to its end day.
     */
    protected boolean isTheFixDatePrecedeTimeBucket(TimeBucket timeBucket,
        IncrDecrConfEntry entry) {
        Long triggerTime = entry.getRegularTime();
        // start time of the time bucket
        LocalDateTime startTime = timeBucket.getStartTime();
        // end time of the time bucket
        LocalDateTime endTime = timeBucket.getEndTime();
        // truncatedTo 抛弃时分秒，截成ChronoUnit.DAYS
        LocalDateTime startTimeBucket =
            startTime.truncatedTo(ChronoUnit.DAYS).plus(triggerTime, ChronoUnit.SECONDS);

        // 只需判断开始日期和结束日期上的指定时间点
        LocalDateTime endLocalDate =
            endTime.truncatedTo(ChronoUnit.DAYS);
        //考勤流水同一天
        if (startTime.truncatedTo(ChronoUnit.DAYS).equals(endLocalDate)) {
            // Same-day bucket: both ends are inclusive. Example: bucket 08:00 to 18:00 and regular
            // time 32400 seconds (09:00) gives 09:00, which is inside, so the result is true.
            return (startTimeBucket.isAfter(startTime) && startTimeBucket.isBefore(endTime))
                || (startTimeBucket.isEqual(startTime)) || (startTimeBucket.isEqual(endTime));
        }
        // Cross-day bucket: the start-day point must be after the start and before midnight of the
        // end day, or equal to the start.
        boolean startDateCheck =
            startTimeBucket.isAfter(startTime) && startTimeBucket.isBefore(endLocalDate);
        LocalDateTime endTimeBucket = endLocalDate.plus(triggerTime, ChronoUnit.SECONDS);
        // The end-day point only needs to be at or before the bucket end. Example: 22:00 Monday to
        // 06:00 Tuesday with 3600 seconds: Monday 01:00 fails, Tuesday 01:00 is before 06:00, so
        // the result is true.
        boolean endDateCheck = endTimeBucket.isBefore(endTime) || endTimeBucket.equals(endTime);
        return startDateCheck || (startTimeBucket.isEqual(startTime)) || endDateCheck;
    }

    /**
    * description:增减计算情况下，通过计算结果生成新考勤项目
    *
    */
    protected void newAttItemValue(List<TieDataNode> tieDataNodeList, TieContextStd context,
        IncrDecrConf conf, IncrDecrConfEntry entry, AttItemSpecData attItemSpecData,
        ShiftSpec shiftSpec, LocalDate chainDate) {
        // The current item of the entry, resolved at the chain date, receives this entry's
        // increase or decrease.
        AttItemSpec attItemSpec =
            attItemSpecData.getByBidAndDate(entry.getCurAttItemId(), chainDate);
        String incdecRelation = entry.getIndecrRel();
        // 增减
        BigDecimal amount = entry.getIndecrValue();
        if (StringUtils.equals(incdecRelation, "B")) {
            amount = BigDecimal.ZERO.subtract(amount);
        }

        DataType dataType = attItemSpec.getDataType();
        // Starts as today's amount alone; the serial branch below may replace it with an
        // accumulated, carried-forward or zero instance.
        AttItemInstance attItemInstance = genAttItemInstance(attItemSpec, amount, shiftSpec);
        String serialLimit = entry.getSerialLimit();

        // A node is written as a record row unless the serial branch finds that the day's date
        // type or shift type is outside the entry's scope.
        boolean isSaveAttRecord = true;
        //分两种状况：持续计算结果累加至测算指标/不持续默认以当天计算结果为准
        if (HRStringUtils.equalsIgnoreCase("true", serialLimit)) {
            // Accumulation needs the same attendance period rules as continuation, plus a matching
            // shift type and date type.
            boolean isSerialLimitAdd = isSerialLimitAdd(context, chainDate, entry, shiftSpec);
            // The previous day's value comes from the LINE cache or, failing that, from the stored
            // record details; it is null when period rules exclude the previous day.
            AttItemInstance preInstance = getPreInstanceSerialLimit(context, chainDate, attItemSpec, entry);
            // 前一时间范围计算值需要延续
            boolean isSerialLimitContinue = isSerialLimitContinue(context, chainDate, entry);
            // 需要区分日期类型（工/节/休）/时段类型进行累计
            ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
            String dateAttributeCode = shiftTableSingle.getDateAttribute(chainDate).getCode();
            boolean isSameDateType = isSameDateType(dateAttributeCode, entry.getDayType());
            boolean isSameShiftType = isSameShiftType(shiftSpec, entry);
            //日期类型和时段类型明细一致才写入考勤记录单据
            boolean isNotSameDateShift =
                (!isSameDateType && !HRStringUtils.equals("D", entry.getDayType()))
                    || !isSameShiftType;
            // Outside the entry's day or shift scope the value still flows through the cache, but
            // no record row is written for it.
            if (isNotSameDateShift) {
                isSaveAttRecord = false;
            }
            // Example for times: previous 3 and amount 1 give 4. Example for duration: previous
            // 7200 seconds and amount 1 hour give 10800 seconds, with the days added through the
            // shift spec.
            if (null != preInstance && isSerialLimitAdd) {
                if (DataType.TIMES == dataType) { // 次数
                    BigDecimal newAmount = amount.add(preInstance.getItemValue());
                    attItemInstance = new AttItemInstance(attItemSpec, newAmount);
                }
                else if (DataType.DURATION == dataType) { // 时长
                    BigDecimal secondsAmount = getSecond(attItemSpec.getUnit(), amount, shiftSpec);
                    BigDecimal dayAmount = shiftSpec.secondsToDays(secondsAmount);
                    BigDecimal newSecondsAmount = secondsAmount.add(preInstance.getSecondDecimal());
                    BigDecimal newDayAmount = dayAmount.add(preInstance.getDay());
                    attItemInstance =
                        new AttItemInstance(attItemSpec, newDayAmount, newSecondsAmount);
                }
            }
            else if (null != preInstance && isSerialLimitContinue) {
                // 不累加但需要延续上一次的值
                attItemInstance = preInstance;
                // The cached previous instance itself is reused and gets the "continue" extra
                // label, so the same object now also sits under the previous day's cache entry.
                attItemInstance.getExtraLabels().add(Label.of("continue"));
            }
            else if (null == preInstance && isNotSameDateShift) {
                // 无上一次结果且类型不一致时，补一个值为0的持续节点
                if (DataType.TIMES == dataType) { // 次数
                    // With no previous value on an out-of-scope day, a zero placeholder is carried
                    // so later days have a continuing node to replace.
                    attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.ZERO);
                }
                else if (DataType.DURATION == dataType) { // 时长
                    attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.ZERO, BigDecimal.ZERO);
                }
                else {
                    // Only times and duration items can hold a continuing zero; any other data
                    // type stops the evaluation.
                    throw new WTCBizException(ResManager.loadKDString("考勤项目[{0}]的单位配置不正确。",
                        "IncrDecrEvaluator_1", "wtc-wtes-business",
                        attItemSpec.getNumber()));
                }
                attItemInstance.getExtraLabels().add(Label.of("continue"));
            }
        }

        //删除之前同项目的持续节点
        removeBeforeSameContinueAttItem(tieDataNodeList, attItemInstance, context);

        // 缓存计算结果
        cacheAttItemInstanceMap(attItemInstance, context, false, amount, tieDataNodeList, attItemSpec, shiftSpec);

        // Before this point, earlier "continue" nodes of the item were removed from the field and
        // rolled back out of today's cache. Today's raw amount was then cached, not the
        // accumulated value, so the cache and the node value can differ when a previous value was
        // added.
        AttItemValue.Builder<?, ?> builder =
            AttItemValue.builder().attItemInstance(attItemInstance)
                .evaluationRule(EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
                .parentDataNodes(Collections.emptyList()).matchedRule(conf);
        if (isSaveAttRecord) {
            builder.addLabel(Label.of("labelRecord"));
        }
        // "labelIncrDecrRecord" makes doEvaluate either publish this instance as continuing or
        // zero it in the cache when a trigger fired.
        if (HRStringUtils.equalsIgnoreCase("true", serialLimit)) {
            builder.addLabel(Label.of("labelIncrDecrRecord"));
        }
        // 构造 AttItemValue 结果值
        this.tieAllDataNodeList.add(builder.build());
    }

    /**
    * description:只保存转换时间单位后的结果值
    *
    */
    protected AttItemInstance genAttItemInstance(AttItemSpec attItemSpec, BigDecimal amount,
        ShiftSpec shiftSpec) {
        // Returns null for data types other than times and duration.
        AttItemInstance attItemInstance = null;
        DataType dataType = attItemSpec.getDataType();
        if (DataType.TIMES == dataType) { // 次数
            attItemInstance = new AttItemInstance(attItemSpec, amount);
        }
        else if (DataType.DURATION == dataType) { // 时长
            BigDecimal secondsAmount = getSecond(attItemSpec.getUnit(), amount, shiftSpec);
            BigDecimal dayAmount = shiftSpec.secondsToDays(secondsAmount);
            attItemInstance = new AttItemInstance(attItemSpec, dayAmount, secondsAmount);
        }
        return attItemInstance;
    }

    /**
    * description:判断时段类型是否一致
    *
    */
    protected boolean isSameShiftType(ShiftSpec shiftSpec, IncrDecrConfEntry entry) {
        // Shift type "1" accepts only off shifts and "2" only non-off shifts; any other value,
        // including null, accepts both.
        boolean offShift = shiftSpec.isOff();
        boolean notSameShiftType =
            (HRStringUtils.equals("1", entry.getShiftType()) && !offShift) || (
                HRStringUtils.equals("2", entry.getShiftType()) && offShift);
        return !notSameShiftType;
    }

    /**
    * description:延续上一次的结果，做持续标记
    *
    */
    protected void continueAttItemValue(List<TieDataNode> tieDataNodeList,
        TieContextStd context, IncrDecrConf conf, IncrDecrConfEntry entry,
        AttItemSpecData attItemSpecData, ShiftSpec shiftSpec, LocalDate chainDate) {
        // Carries the previous value into today with no new amount added.
        AttItemSpec attItemSpec =
            attItemSpecData.getByBidAndDate(entry.getCurAttItemId(), chainDate);
        AttItemInstance attItemInstance = null;
        AttItemInstance preInstance = getPreInstanceSerialLimit(context, chainDate, attItemSpec, entry);
        boolean isSerialLimitContinue = isSerialLimitContinue(context, chainDate, entry);
        // Nothing is added when there is no previous value or when period rules stop continuation.
        if (null != preInstance && isSerialLimitContinue) {
            attItemInstance = preInstance;
        }
        boolean contain = false;
        if (null != attItemInstance) {
            // If any node already built for this evaluation holds the same item spec, no
            // carry-forward node is added, so a fresh value for the item is never doubled.
            for (TieDataNode node : tieAllDataNodeList) {
                if (node.containsAttItem(attItemInstance.getAttItemSpec())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                attItemInstance.getExtraLabels().add(Label.of("continue"));
                // Labelled "continue" and "labelIncrDecrRecord" but not "labelRecord": the value
                // keeps flowing to later days without producing a record row.
                this.tieAllDataNodeList.add(AttItemValue.builder().attItemInstance(attItemInstance)
                    .evaluationRule(
                        EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
                    .parentDataNodes(Collections.emptyList()).matchedRule(conf)
                    .addLabel(Label.of("continue"))
                    .addLabel(Label.of("labelIncrDecrRecord")).build());
                // Amount null makes cacheNewAttItemMap store the instance as is when today already
                // has entries, replacing rather than adding to any cached value for the item.
                cacheAttItemInstanceMap(attItemInstance, context, false, null, tieDataNodeList, attItemSpec, shiftSpec);
            }
        }
    }

    /**
    * description:针对考勤继续计算情况的判断（在某计算期间内）
    *
    */
    protected boolean isSerialLimitContinue(TieContextStd context, LocalDate chainDate,
        IncrDecrConfEntry entry) {
        // 获取当前日期所在的考勤期间
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        // No attendance period for the person on the chain date means nothing continues.
        Optional<PerAttPeriod> specificPer =
            attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), chainDate);
        if (!specificPer.isPresent()) {
            return false;
        }
        PerAttPeriod perAttPeriod = specificPer.get();
        // 持续期间为 0 时，上一天不在期间内则不延续
        if (HRStringUtils.equals("0", entry.getSerialPeriod())) {
            Date preDate = WTCDateUtils.toDate(chainDate.minusDays(1));
            if (perAttPeriod.getAttPeriodStartDate().getTime() > preDate.getTime()
                || perAttPeriod.getAttPeriodEndDate().getTime() < preDate.getTime()) {
                return false;
            }
        }
        // Serial period "0" also blocks continuation on the period's first day. Any other serial
        // period only needs a period covering the chain date.
        Date currentDate = WTCDateUtils.toDate(chainDate);
        // 期间开始日不延续
        if (currentDate.getTime() == perAttPeriod.getAttPeriodStartDate().getTime()
            && HRStringUtils.equals("0", entry.getSerialPeriod())) {
            return false;
        }
        return true;
    }

    protected boolean isSerialLimitAdd(TieContextStd context, LocalDate chainDate,
        IncrDecrConfEntry entry, ShiftSpec shiftSpec) {
        // 获取当前日期所在的考勤期间
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        // Shares the period checks of isSerialLimitContinue, then also requires the day to be
        // inside the entry's shift and date scope.
        Optional<PerAttPeriod> specificPer =
            attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), chainDate);
        if (!specificPer.isPresent()) {
            return false;
        }
        PerAttPeriod perAttPeriod = specificPer.get();
        // 持续期间为 0 时，上一天不在期间内则不累加
        if (HRStringUtils.equals("0", entry.getSerialPeriod())) {
            Date preDate = WTCDateUtils.toDate(chainDate.minusDays(1));
            if (perAttPeriod.getAttPeriodStartDate().getTime() > preDate.getTime()
                || perAttPeriod.getAttPeriodEndDate().getTime() < preDate.getTime()) {
                return false;
            }
        }
        Date currentDate = WTCDateUtils.toDate(chainDate);
        // 期间开始日不累加
        if (currentDate.getTime() == perAttPeriod.getAttPeriodStartDate().getTime()
            && HRStringUtils.equals("0", entry.getSerialPeriod())) {
            return false;
        }

        boolean offShift = shiftSpec.isOff();
        // The same shift rule as isSameShiftType: "1" needs an off shift and "2" needs a non-off
        // shift.
        boolean notSameShiftType =
            (HRStringUtils.equals("1", entry.getShiftType()) && !offShift) || (
                HRStringUtils.equals("2", entry.getShiftType()) && offShift);
        if (notSameShiftType) {
            return false;
        }

        // 需要区分日期类型（工/节/休）进行累计
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        String dateAttributeCode = shiftTableSingle.getDateAttribute(chainDate).getCode();
        boolean isSameDateType = isSameDateType(dateAttributeCode, entry.getDayType());
        // Day type "D" skips the date attribute check.
        if (!HRStringUtils.equals("D", entry.getDayType()) && !isSameDateType) {
            return false;
        }
        return true;
    }

    /**
     * Maps date attributes to entry day types: workday to "A", off day to "B", holiday to "C". "D"
     * is not handled here, so callers test it themselves.
     */
    protected boolean isSameDateType(String dateAttributeCode, String dayType) {
        boolean result = false;
        if (HRStringUtils.equals(DateAttribute.HOLIDAY.getCode(), dateAttributeCode)
            && HRStringUtils.equals("C", dayType)) {
            return true;
        }
        if (HRStringUtils.equals(DateAttribute.WORKDAY.getCode(), dateAttributeCode)
            && HRStringUtils.equals("A", dayType)) {
            return true;
        }
        if (HRStringUtils.equals(DateAttribute.OFFDAY.getCode(), dateAttributeCode)
            && HRStringUtils.equals("B", dayType)) {
            return true;
        }
        return result;
    }

    /**
    * description:取出上一天的结果值
    *
    */
    protected AttItemInstance getPreInstanceSerialLimit(TieContextStd context, LocalDate chainDate,
        AttItemSpec attItemSpec, IncrDecrConfEntry entry) {
        // Returns null as soon as serial period "0" puts the previous day outside the current
        // period; when no period is found, the lookup still goes ahead.
        AttItemInstance instance = null;
        if (HRStringUtils.equals("0", entry.getSerialPeriod())) {
            AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
            Optional<PerAttPeriod> specificPer = attPeriodTable
                .getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(), chainDate);
            if (specificPer.isPresent()) {
                PerAttPeriod perAttPeriod = specificPer.get();
                // 上一天不在期间内则没有上一次结果
                Date preDate = WTCDateUtils.toDate(chainDate.minusDays(1));
                if (perAttPeriod.getAttPeriodStartDate().getTime() > preDate.getTime()
                    || perAttPeriod.getAttPeriodEndDate().getTime() < preDate.getTime()) {
                    return null;
                }
            }
        }

        // Looks up the previous day's entry by item bid, because each day's cache keeps one
        // instance per item.
        LocalDate preLocalDate = chainDate.minusDays(1);//上一日
        // key(日期) --- key(attItem id) --- value<AttItemInstance>
        Map<LocalDate, Map<Long, AttItemInstance>> map =
            (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        if (MapUtils.isNotEmpty(map)) {
            Map<Long, AttItemInstance> itemMap = map.get(preLocalDate);
            if (MapUtils.isNotEmpty(itemMap)) {
                instance = itemMap.get(attItemSpec.getBid());
            }
        }

        // A cached value wins over the stored record detail, so a value computed earlier in this
        // run replaces what was saved before.
        if (null != instance) {
            return instance;
        }

        // 缓存中没有时，从考勤记录明细中查询
        return getPreInstanceFromAttRecordDetail(context, preLocalDate, attItemSpec);
    }

    /**
    * description:从考勤记录明细中取上一天的结果值
    *
    */
    protected AttItemInstance getPreInstanceFromAttRecordDetail(TieContextStd context, LocalDate preLocalDate,
        AttItemSpec attItemSpec) {
        // Reads the person's stored details by date and item bid.
        AttItemInstance instance = null;
        AttRecordDetailTable attRecordDetailTable =
            context.getInitParamMust("ATT_RECORD_DETAIL", AttRecordDetailTable.class);
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> localDateMap =
            attRecordDetailTable.getByAttPersonId(context.getAttPersonId());
        if (MapUtils.isNotEmpty(localDateMap)) {
            Map<Long, AttRecordDetailSingle> detailMap = localDateMap.get(preLocalDate);
            if (MapUtils.isNotEmpty(detailMap)) {
                AttRecordDetailSingle single = detailMap.get(attItemSpec.getBid());
                if (null != single) {
                    // Date type "0" rebuilds a times instance from the value. "1" rebuilds a
                    // duration instance from the day value and the seconds value. Any other type
                    // leaves the result null.
                    if (HRStringUtils.equals("0", single.getDateType())) {
                        BigDecimal amount = single.getValue();
                        instance = new AttItemInstance(attItemSpec, amount);
                    }
                    else if (HRStringUtils.equals("1", single.getDateType())) {
                        BigDecimal secondsAmount = single.getValueSecond();
                        BigDecimal dayAmount = single.getValue();
                        instance = new AttItemInstance(attItemSpec, dayAmount, secondsAmount);
                    }
                }
            }
        }
        return instance;
    }

    /**
    * description:生成结果值
    *
    */
    protected void newAttItemValueList(List<TieDataNode> tieDataNodeList,
        TieContextStd context, IncrDecrConf conf, IncrDecrConfEntry entry,
        AttItemSpecData attItemSpecData, ShiftSpec shiftSpec, LocalDate chainDate) {
        // Each result row is computed on its own, so one matched entry can write several items.
        List<IncrDecrConfEntry.ResultEntry> resultEntryList = entry.getResultEntry();
        for (IncrDecrConfEntry.ResultEntry resultEntry : resultEntryList) {
            AttItemSpec attItemSpec =
                attItemSpecData.getByBidAndDate(resultEntry.getResultItemId(), chainDate);
            String incdecRelation = resultEntry.getResultRel();
            // 增减
            BigDecimal amount = resultEntry.getResultValue();
            // Relation "B" negates the value. Relation "C" keeps it positive but marks a reset.
            if (StringUtils.equals(incdecRelation, "B")) {
                amount = BigDecimal.ZERO.subtract(amount);
            }
            AttItemInstance attItemInstance = null;
            DataType dataType = attItemSpec.getDataType();
            if (DataType.TIMES == dataType) { // 次数
                attItemInstance = new AttItemInstance(attItemSpec, amount);
            }
            else if (DataType.DURATION == dataType) { // 时长
                BigDecimal secondsAmount = getSecond(attItemSpec.getUnit(), amount, shiftSpec);
                BigDecimal dayAmount = shiftSpec.secondsToDays(secondsAmount);
                attItemInstance = new AttItemInstance(attItemSpec, dayAmount, secondsAmount);
            }

            // 如果需要重置，覆盖缓存中的结果
            boolean resetAttItem = StringUtils.equals(incdecRelation, "C");
            // When today's cache is empty or lacks this item, the instance is stored as is,
            // whether or not it resets.
            cacheAttItemInstanceMap(attItemInstance, context, resetAttItem, amount, tieDataNodeList, attItemSpec, shiftSpec);
            // The node is labelled "reset" or "incrdecr" and always "labelRecord", so result rows
            // are written but never continued.
            AttItemValue attItemValue =
                AttItemValue.builder().attItemInstance(attItemInstance)
                    .evaluationRule(
                        EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
                    .parentDataNodes(Collections.emptyList()).matchedRule(conf)
                    .addLabel(
                        resetAttItem ? Label.of("reset") : Label.of("incrdecr"))
                    .addLabel(Label.of("labelRecord")).build();
            // 删除之前同项目的持续节点
            removeBeforeSameContinueAttItem(tieDataNodeList, attItemInstance, context);
            // Earlier "continue" nodes of the same item were just removed, so a result row
            // replaces a carried-forward value for the day.
            tieAllDataNodeList.add(attItemValue);
        }
    }

    /**
     * Keeps today's map of item bid to instance in the LINE-scoped variable. A null instance is
     * ignored.
     */
    protected void cacheAttItemInstanceMap(AttItemInstance attItemInstance, TieContextStd context, boolean resetAttItem,
        BigDecimal amount, List<TieDataNode> tieDataNodeList, AttItemSpec attItemSpec, ShiftSpec shiftSpec) {
        if (null == attItemInstance) {
            return;
        }
        LocalDate chainDate = context.getChainDate();//此日
        Map<LocalDate, Map<Long, AttItemInstance>> map =
            (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        // No cache yet: a new map is created holding today's single item. Any previous days are
        // absent because the whole map was empty.
        if (MapUtils.isEmpty(map)) {
            Map<Long, AttItemInstance> attItemMap = new HashMap<>(16);
            attItemMap.put(attItemInstance.getAttItemSpec().getBid(), attItemInstance);
            map = new HashMap<>(8);
            map.put(chainDate, attItemMap);
        }
        else {
            Map<Long, AttItemInstance> attItemMap = map.get(chainDate);
            // No entry for today yet: the instance is stored as is, whatever the reset flag says.
            if (MapUtils.isEmpty(attItemMap)) {
                attItemMap = new HashMap<>(16);
                attItemMap.put(attItemInstance.getAttItemSpec().getBid(), attItemInstance);
            }
            else {
                // Reset replaces the cached instance and removes all earlier nodes of the item.
                // Otherwise the amount is added to what is cached.
                if (resetAttItem) {
                    attItemMap.put(attItemInstance.getAttItemSpec().getBid(), attItemInstance);
                    removeBeforeSameAttItem(tieDataNodeList, attItemInstance); // 删除之前同项目的节点
                } else {
                    // 对之前的值进行累加
                    cacheNewAttItemMap(attItemMap, attItemInstance, amount, attItemSpec, shiftSpec);
                }
            }
            map.put(chainDate, attItemMap);
        }
        // The map is written back on every call, so later calls read the updated state even if the
        // variable holds a copy.
        context.setVariable("INCR_DECR_ATT_ITEMS", map, VScope.LINE);
    }

    /**
    * description:累加
    *
    */
    protected void cacheNewAttItemMap(Map<Long, AttItemInstance> attItemMap, AttItemInstance attItemInstance,
        BigDecimal amount, AttItemSpec attItemSpec, ShiftSpec shiftSpec) {
        // Adds the raw amount, not the instance's own value. For duration the amount goes through
        // the item's unit, for example 0.5 hour adds 1800 seconds to a cached 3600, giving 5400.
        AttItemInstance cacheAttItem = attItemMap.get(attItemInstance.getAttItemSpec().getBid());
        // With no cached item, or a null amount, the given instance is stored as is, replacing any
        // cached one.
        if (null != cacheAttItem && null != amount) {
            // 值累加更新
            DataType cacheDataType = cacheAttItem.getAttItemSpec().getDataType();
            if (DataType.TIMES == cacheDataType) { // 次数
                BigDecimal newAmount = amount.add(cacheAttItem.getItemValue());
                AttItemInstance newAttItem = new AttItemInstance(attItemSpec, newAmount);
                attItemMap.put(newAttItem.getAttItemSpec().getBid(), newAttItem);
            }
            else if (DataType.DURATION == cacheDataType) { // 时长
                BigDecimal secondsAmount = getSecond(attItemSpec.getUnit(), amount, shiftSpec);
                BigDecimal dayAmount = shiftSpec.secondsToDays(secondsAmount);
                BigDecimal newSecondsAmount = secondsAmount.add(cacheAttItem.getSecondDecimal());
                BigDecimal newDayAmount = dayAmount.add(cacheAttItem.getDay());
                AttItemInstance newAttItem =
                    new AttItemInstance(attItemSpec, newDayAmount, newSecondsAmount);
                attItemMap.put(newAttItem.getAttItemSpec().getBid(), newAttItem);
            }
        }
        else {
            attItemMap.put(attItemInstance.getAttItemSpec().getBid(), attItemInstance);
        }
    }

    /**
    * description:回滚
    *
    */
    protected void rollbackAttItemMap(Map<Long, AttItemInstance> attItemMap, AttItemInstance attItemInstance,
        AttItemInstance instance) {
        // Subtracts a removed node's value from today's cached value. Example: cached 5 minus a
        // removed continuing 3 leaves 2; for duration both seconds and days are subtracted.
        if (null != attItemInstance && null != instance) { // instance是被删掉的节点
            // 减去被删节点的值
            DataType dataType = attItemInstance.getAttItemSpec().getDataType();
            if (DataType.TIMES == dataType) { // 次数
                BigDecimal newAmount = attItemInstance.getItemValue().subtract(instance.getItemValue());
                AttItemInstance newAttItem = new AttItemInstance(attItemInstance.getAttItemSpec(), newAmount);
                attItemMap.put(newAttItem.getAttItemSpec().getBid(), newAttItem);
            }
            else if (DataType.DURATION == dataType) { // 时长
                BigDecimal secondsAmount = attItemInstance.getSecondDecimal();
                BigDecimal dayAmount = attItemInstance.getDay();
                BigDecimal newSecondsAmount = secondsAmount.subtract(instance.getSecondDecimal());
                BigDecimal newDayAmount = dayAmount.subtract(instance.getDay());
                AttItemInstance newAttItem =
                    new AttItemInstance(attItemInstance.getAttItemSpec(), newDayAmount, newSecondsAmount);
                attItemMap.put(newAttItem.getAttItemSpec().getBid(), newAttItem);
            }
        }
    }

    /**
     * Every node of the item is removed whatever its labels are. Each node is assumed to hold its
     * instance at index 0.
     */
    protected void removeBeforeSameAttItem(List<TieDataNode> tieDataNodeList,
        AttItemInstance attItemInstance) {
        Iterator<TieDataNode> iterator = tieAllDataNodeList.iterator();
        while (iterator.hasNext()) {
            TieDataNode node = iterator.next();
            // 每个节点只有一个考勤项目实例
            long attItemId = node.getAttItemInstances().get(0).getAttItemSpec().getBid();
            if (attItemId == attItemInstance.getAttItemSpec().getBid()) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes only nodes of the item that carry the "continue" label, then takes their values back
     * out of today's cache.
     */
    protected void removeBeforeSameContinueAttItem(List<TieDataNode> tieDataNodeList,
        AttItemInstance attItemInstance, TieContextStd context) {
        if (null == attItemInstance) {
            return;
        }

        Iterator<TieDataNode> iterator = tieAllDataNodeList.iterator();
        List<AttItemInstance> removeList = new ArrayList<>(2);

        while (iterator.hasNext()) {
            TieDataNode node = iterator.next();
            // 每个节点只有一个考勤项目实例
            long attItemId = node.getAttItemInstances().get(0).getAttItemSpec().getBid();
            if (attItemId == attItemInstance.getAttItemSpec().getBid()
                && node.getLabelSet().containsKey("continue")) {
                removeList.add(node.getAttItemInstances().get(0));
                iterator.remove();
            }
        }

        Map<LocalDate, Map<Long, AttItemInstance>> map = (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        // The rollback only happens when something was removed and today's cache already has the
        // item; otherwise the cache is left alone.
        if(!CollectionUtils.isEmpty(removeList) && !MapUtils.isEmpty(map)){
            LocalDate chainDate = context.getChainDate();
            Map<Long, AttItemInstance> attItemMap = map.get(chainDate);
            if (MapUtils.isEmpty(attItemMap)) {
                return;
            }
            for (AttItemInstance instance : removeList) {
                AttItemInstance currInstance = attItemMap.get(instance.getAttItemSpec().getBid());
                if (null == currInstance) {
                    continue;
                }
                rollbackAttItemMap(attItemMap, currInstance, instance);
                map.put(chainDate, attItemMap);
                context.setVariable("INCR_DECR_ATT_ITEMS", map, VScope.LINE);
            }
            return;
        }
    }

    /**
     * Converts a configured amount in the item's unit to seconds. Days go through the shift spec,
     * so their length depends on the shift. Hours and minutes use the time constants, so 1.5 hours
     * gives 5400. Any other unit returns the amount unchanged.
     */
    protected BigDecimal getSecond(String unit, BigDecimal amount, ShiftSpec shiftSpec) {
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            return shiftSpec.daysToSecondDecimal(amount);
        }
        if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        }
        if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        return amount;
    }

	/**
     *
     * description:汇总结果转换时间单位
    */
    protected BigDecimal secondToUnit(String unit, BigDecimal amount,
        int dataAccuracy, ShiftSpec shiftSpec) {
        // The reverse of getSecond, used for limit comparisons. Example: 5400 seconds in hours
        // with accuracy 2 gives 1.50. Days go through the shift spec without the accuracy, and
        // seconds or unknown units are returned unchanged.
        BigDecimal attSecond = amount;
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            return shiftSpec.secondsToDays(amount);
        }
        if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return scale(attSecond, dataAccuracy, TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        }
        if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return scale(attSecond, dataAccuracy, TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        if (AttitemUnitEnum.SECOND.getUnit().equals(unit)) {
            return attSecond;
        }
        return attSecond;
    }

    /**
    * description:精度计算
    *
    */
    protected static BigDecimal scale(BigDecimal value, int dataAccuracy, BigDecimal scale) {
        // Divides and rounds half up to dataAccuracy decimal places; a negative accuracy rounds to
        // tens, hundreds and so on.
        return value.divide(scale, dataAccuracy, RoundingMode.HALF_UP);
    }

    /**
    * description: 解析限制条件关联表达式
    * 从 entry 中获得 relateExpress 和 limitEntry，将每个 limitEntry 的编号替换为其解析结果后计算
    *
    */
    protected boolean parseExpress(TieContextStd context, LocalDate chainDate,
        IncrDecrConfEntry entry, ShiftSpec shiftSpec) {

        // 获得当前的计算结果
        List<TieDataNodeStd> allDateNode = context.getAllDataNodes();

        // With no computed item values at all, the expression is false and no limit entry is
        // evaluated.
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(allDateNode);
        // 无计算结果
        if (CollectionUtils.isEmpty(attItemValueMap)) {
            return false;
        }
        // 关联表达式，类似 ( J1 && J2 ) || !J3
        String relateExpress = entry.getRelateExpress();
        // Example: relate expression "(J1 && J2) || !J3" with J1's parser "attValue >= 8" and a
        // value of 9 hours. J1 becomes "9.0000000000 >= 8" before evaluation.
        for (IncrDecrConfEntry.LimitEntry limitEntry : entry.getLimitEntry()) {
            // 每条limitEntry 中可能存在多个 AttItem, 所以 instance 的值可能有多个
            List<AttItemInstance> instances =
                getInstancesFromLimitEntry(limitEntry, context, attItemValueMap, chainDate);
            if (CollectionUtils.isEmpty(instances)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(" IncrDecrEvaluator calculate,not match express. limitAttItems:{},attItemValueMapKey:{}", JSON.toJSONString(limitEntry.getAttItems()),
                        JSON.toJSONString(attItemValueMap.keySet()));
                }
                // A limit entry with no values is replaced by "false"; the replacement is a
                // regular expression match on the limit number.
                relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), "false");
                continue;
            }
            // 根据第一个 instance 的类型决定值的汇总方式
            AttItemInstance attItemInstance = instances.get(0);
            // All instances are summed by the first one's data type and unit. Duration sums
            // seconds and converts back to the first item's unit.
            AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
            DataType dataType = attItemSpec.getDataType();
            BigDecimal attValue; // 根据 limitEntry 下的 attItem 获取到的结果值
            if (DataType.DURATION == dataType) { // 时长
                String unit = attItemSpec.getUnit();
                // 按秒汇总
                BigDecimal sumAtt = BigDecimal.ZERO;
                for (AttItemInstance attItem : instances) {
                    sumAtt = sumAtt.add(attItem.getSecondDecimal());
                }
                int dataAccuracy = attItemSpec.getDataAccuracy();
                attValue = secondToUnit(unit, sumAtt, dataAccuracy, shiftSpec);
            }
            else if (DataType.TIMES == dataType) { // 次数
                attValue = instances.stream().map(AttItemInstance::getItemValue)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            else {
                // A limit item that is neither times nor duration stops the evaluation.
                throw new WTCBizException(
                    ResManager.loadKDString("考勤项目[{0}]的单位配置不正确。", "IncrDecrEvaluator_1",
                        "wtc-wtes-business", attItemSpec.getNumber()));
            }

            // 将 parser 中的 attValue 替换为实际值
            String parse = limitEntry.getParser().replaceAll("attValue",
                attValue.setScale(10, RoundingMode.HALF_UP).toString());
            // 将 limitEntry 的编号替换为解析结果
            relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), parse);
        }

        // 将表达式当成字符串解析为表达式进行计算
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(" IncrDecrEvaluator calculate,relateExpress:{}",relateExpress);
            }
            // Any parse or evaluation failure is rethrown as error "rlid_01", wrapping the cause.
            return new ParserUtil().calculate(relateExpress, null);
        }
        catch (Exception e) {
            throw new WtesException(new ErrorCode("rlid_01", ResManager.loadKDString("增减计算限制条件解析异常。",
                "IncrDecrEvaluator_2", "wtc-wtes-business", new Object[0])), e);
        }
    }

    /**
    * description: 解析 limitEntry 中关联的项目（优先从当天的增减缓存中取，其次从计算结果集合中取）
    *
    */
    protected List<AttItemInstance> getInstancesFromLimitEntry(
        IncrDecrConfEntry.LimitEntry limitEntry, TieContextStd context,
        Map<Long, AttItemValue> attItemValueMap, LocalDate chainDate) {
        List<AttItemInstance> instances = Lists.newArrayList();
        if (LOG.isDebugEnabled()) {
            LOG.debug(" IncrDecrEvaluator calculate,limitEntry.getAttItems:{}",JSON.toJSONString(limitEntry.getAttItems()));
        }
        // For each limit item, today's cached value is used unless it only carries a previous day
        // forward. Otherwise every instance of the item's current computed value from the context
        // is used.
        for (Long attItemId : limitEntry.getAttItems()) {
            Map<LocalDate, Map<Long, AttItemInstance>> map = (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
            if (MapUtils.isNotEmpty(map)) {
                Map<Long, AttItemInstance> attItemMap = map.get(chainDate);//此日的计算结果
                if (MapUtils.isNotEmpty(attItemMap)) {
                    AttItemInstance cacheAttItem = attItemMap.get(attItemId); // 缓存中非持续的结果优先使用
                    if (null != cacheAttItem && !cacheAttItem.getExtraLabels().containsKey("continue")) {
                        instances.add(cacheAttItem);
                        continue;
                    }
                    // 获取当前的计算结果
                    getInstancesFromAttItemValueMap(instances, attItemValueMap, attItemId);
                }
                else {
                    // 获取当前的计算结果
                    getInstancesFromAttItemValueMap(instances, attItemValueMap, attItemId);
                }
            }
            else {
                // 获取当前的计算结果
                getInstancesFromAttItemValueMap(instances, attItemValueMap, attItemId);
            }
        }
        return instances;
    }

    /**
     * Adds every instance of the item's current value; an absent or empty value adds nothing.
     */
    protected void getInstancesFromAttItemValueMap(List<AttItemInstance> instances,
        Map<Long, AttItemValue> attItemValueMap, Long attItemId) {
        // 获取当前的计算结果
        AttItemValue attItemValue = attItemValueMap.get(attItemId);
        if (null != attItemValue) {
            List<AttItemInstance> attItemInstances = attItemValue.getAttItemInstances();
            if (CollectionUtils.isNotEmpty(attItemInstances)) {
                instances.addAll(attItemInstances);
            }
        }
    }

    protected List<Long> getRuleIds(List<PolicyResult> policyResults, String ruleEntity) {
        List<Long> ruleIds = Lists.newLinkedList();
        // A policy with no rule results contributes its default result. Otherwise every rule
        // result's match contributes. Order is kept and duplicates are not removed.
        for (PolicyResult policyResult : policyResults) {
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get(ruleEntity);
                parseResultObj(obj, ruleIds);
                continue;
            }
            for (RuleResult ruleResult : policyResult.getRuleResults()) {
                Object obj = ruleResult.getMatchResults().get(ruleEntity);
                parseResultObj(obj, ruleIds);
            }
        }
        return ruleIds;
    }

    /**
     * Accepts one dynamic object, a collection of them or an array of them; any other type,
     * including null, adds nothing.
     */
    protected void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject)obj).getLong("id"));
        }
        else if (obj instanceof DynamicObjectCollection) {
            ids.addAll((Collection<? extends Long>)((DynamicObjectCollection)obj).stream()
                .map(dy -> (dy.getLong("id"))).collect(Collectors.toList()));
        }
        else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[])obj).map(dy -> (dy.getLong("id")))
                .collect(Collectors.toList()));
        }
    }

    /**
     * Returns today's cached instance for the entry's current item, or null.
     */
    protected AttItemInstance getCurrContinueItemValue(TieContextStd context, IncrDecrConfEntry entry, AttItemSpecData attItemSpecData) {
        LocalDate chainDate = context.getChainDate();
        AttItemSpec attItemSpec =
            attItemSpecData.getByBidAndDate(entry.getCurAttItemId(), chainDate);
        Map<LocalDate, Map<Long, AttItemInstance>> map = (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        if (MapUtils.isNotEmpty(map)) {
            Map<Long, AttItemInstance> itemMap = map.get(chainDate);
            if (WTCCollections.isNotEmpty(itemMap)) {
                return itemMap.get(attItemSpec.getBid());
            }
        }
        return null;
    }

    /**
     * Replaces today's cached value of the item with a zero instance, so the next day's
     * carry-forward starts from zero.
     */
    protected void updateCurrContinueItemValue(TieContextStd context, AttItemInstance zeroInstance) {
        LocalDate chainDate = context.getChainDate();
        AttItemSpec attItemSpec = zeroInstance.getAttItemSpec();
        Map<LocalDate, Map<Long, AttItemInstance>> map = (Map<LocalDate, Map<Long, AttItemInstance>>)context.getVariable("INCR_DECR_ATT_ITEMS", VScope.LINE);
        if (MapUtils.isNotEmpty(map)) {
            Map<Long, AttItemInstance> itemMap = map.get(chainDate);
            if (WTCCollections.isNotEmpty(itemMap)) {
                AttItemInstance instance = itemMap.get(attItemSpec.getBid());
                // 将当天缓存的该项目结果置为0
                AttItemInstance resultInst = new AttItemInstance(instance.getAttItemSpec(),
                    BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, null);
                itemMap.put(attItemSpec.getBid() , resultInst);

            }
        }
    }

    /**
     * Times items compare by count and duration items by seconds, matching the unit that
     * getTriggerVal produces.
     */
    protected BigDecimal getAttItemValue(AttItemInstance instance) {
        AttItemSpec attItemSpec = instance.getAttItemSpec();
        DataType dataType = attItemSpec.getDataType();
        if (DataType.TIMES == dataType) { // 次数
            return instance.getItemValue();
        } else {
            return instance.getSecondDecimal();
        }
    }

    /**
     * Duration thresholds are converted to seconds so they compare directly with getAttItemValue.
     * Example: 8 hours gives 28800 seconds, and a cached 30000 seconds reaches it.
     */
    protected BigDecimal getTriggerVal(AttItemInstance instance, IncrDecrConfEntry entry, ShiftSpec shiftSpec) {
        AttItemSpec attItemSpec = instance.getAttItemSpec();
        DataType dataType = attItemSpec.getDataType();
        BigDecimal attValue = entry.getTriggerVal();
        if (DataType.DURATION == dataType) {
            String unit = attItemSpec.getUnit();
            // 时长  天/小时 -->秒
            return getSecond(unit, attValue, shiftSpec);
        } else if (DataType.TIMES == dataType) { // 次数
            return attValue;
        } else {
            return attValue;
        }
    }

    /**
     * The configured trigger result becomes the trigger item's instance. For times it fills the
     * first value slot; for duration it fills the day and seconds slots after a zero value.
     */
    protected AttItemInstance getTriggerAttItemInst(TieContextStd context, IncrDecrConfEntry entry, ShiftSpec shiftSpec, AttItemSpecData attItemSpecData) {
        AttItemSpec attItemSpec =
            attItemSpecData.getByBidAndDate(entry.getTriggerItemId(), context.getChainDate());
        DataType dataType = attItemSpec.getDataType();
        BigDecimal triggerResult = entry.getTriggerResult();
        if (DataType.DURATION == dataType) { // 时长
            String unit = attItemSpec.getUnit();
            triggerResult = getSecond(unit, triggerResult, shiftSpec);
            return new AttItemInstance(attItemSpec, BigDecimal.ZERO, shiftSpec.secondsToDays(triggerResult), triggerResult, null);
        }
        else if (DataType.TIMES == dataType) { // 次数
            return new AttItemInstance(attItemSpec, triggerResult, BigDecimal.ZERO, BigDecimal.ZERO, null);
        }
        else {
            throw new WTCBizException(
                ResManager.loadKDString("考勤项目[{0}]的单位配置不正确。", "IncrDecrEvaluator_1",
                    "wtc-wtes-business", attItemSpec.getNumber()));
        }
    }

    protected void exportTriggerAttItemResult(TieContextStd context, IncrDecrConfEntry entry, ShiftSpec shiftSpec, AttItemSpecData attItemSpecData,
        IncrDecrConf conf) {
        AttItemInstance inst = getTriggerAttItemInst(context, entry, shiftSpec, attItemSpecData);
        // Compare modes "B" and "C" also add the trigger result to today's cache, so it can feed
        // limit expressions. Mode "A" only writes the record row.
        if ("B".equals(entry.getTriggerComp())
            || "C".equals(entry.getTriggerComp())) {
            // 比较方式为 B 或 C 时缓存触发结果
            cacheAttItemInstanceMap(inst, context, false, entry.getTriggerResult(), null, inst.getAttItemSpec(), shiftSpec);
        }

        AttItemValue.Builder<?, ?> builder =
            AttItemValue.builder().attItemInstance(inst)
                .evaluationRule(EvaluationRuleModel.of(conf.getId(), "wtp_incdecconf"))
                .parentDataNodes(Collections.emptyList()).addLabel(Label.of("labelRecord"))
                .matchedRule(conf);

        this.tieAllDataNodeList.add(builder.build());
    }

    protected void continueTriggerAttItem(TieContextStd context, IncrDecrConf conf, IncrDecrConfEntry entry,
        AttItemSpecData attItemSpecData, ShiftSpec shiftSpec) {
        // Only entries flagged as trigger items can fire, and only on a fresh value computed
        // today.
        if (entry.isTriggerItem()) {
            AttItemInstance instance = getCurrContinueItemValue(context, entry, attItemSpecData);
            // 没有当天结果或者是延续的结果时不触发
            if (null == instance || instance.getExtraLabels().containsKey("continue")) {
                return;
            }
            BigDecimal itemValue = getAttItemValue(instance);
            BigDecimal triggerVal = getTriggerVal(instance, entry, shiftSpec);
            // 判断触发条件是否满足，满足则输出触发结果
            if ("A".equals(entry.getTriggerComp())) {
                // Mode "A" fires at or above the threshold, then marks this item's continuing
                // nodes so doEvaluate zeroes the item's cached value. Example: threshold 3 with a
                // running count of 3 fires and restarts from 0 the next day.
                if (itemValue.compareTo(triggerVal) >= 0) {
                    exportTriggerAttItemResult(context, entry, shiftSpec, attItemSpecData, conf);
                    // 触发后当前项目的持续节点需要清零
                    for (TieDataNode tieDataNode : this.tieAllDataNodeList) {
                        List<AttItemInstance> instances = tieDataNode.getAttItemInstances();
                        if (WTCCollections.isNotEmpty(instances)) {
                            long bid = instances.get(0).getAttItemSpec().getBid();
                            if (instance.getAttItemSpec().getBid() == bid && tieDataNode.getLabelSet().containsKey("labelIncrDecrRecord")) {
                                tieDataNode.getLabelSet().add(Label.of("labelIncrDecrReturnZero"));
                            }
                        }
                    }
                }
            } else if ("B".equals(entry.getTriggerComp())) {
                // Mode "B" fires at or above the threshold and mode "C" only above it; neither
                // restarts the running value.
                if (itemValue.compareTo(triggerVal) >= 0) {
                    exportTriggerAttItemResult(context, entry, shiftSpec, attItemSpecData, conf);
                }
            } else if ("C".equals(entry.getTriggerComp())) {
                if (itemValue.compareTo(triggerVal) > 0) {
                    exportTriggerAttItemResult(context, entry, shiftSpec, attItemSpecData, conf);
                }
            }
        }
    }
}
