/*
 * Runs as the first leave step. It chooses which raw time pairs count as leave and gives each one
 * an attendance item. The leave rule for the chain date comes from the attendance file's leave
 * package, or from the rule engine when the package's rule way is "2". The chosen rule is stored
 * in the chain variable "WTES_VA_RULE_PARAM". Time pairs are then narrowed in turn by the VA
 * data-source condition, by each calculation rule's limit scope and date range, and by shift
 * position and leave bill type. Each surviving pair gets its matched rule and one item instance
 * sized by its duration in seconds.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 休假参数计算器
 */
public class VaParamEvaluator implements TieEvaluatorStd {

    /**
     * Both exclusion results are built once in the static initializer and shared by every call, so
     * their message text is resolved only at class initialization.
     */
    private static final TieDataResultStd VA_EXCLUSION = TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg1()));

    private static final TieDataResultStd VA_NO_PLAN_EXCLUSION = TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg2()));

    private static String getWarnMsg1() {
        return ResManager.loadKDString("没有休假相关的时间对。", "VaParamEvaluator_0", "wtc-wtes-business", new Object[0]);
    }

    private static String getWarnMsg2() {
        return ResManager.loadKDString("当前核算日期没有休假相关的有效方案。", "VaParamEvaluator_1", "wtc-wtes-business", new Object[0]);
    }

    private final static Log LOG = LogFactory.getLog(VaParamEvaluator.class);

    /**
     * 处理评估
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        LOG.debug("进入休假参数计算逻辑{}", context.getRawTimeBuckets().size());
        if (VaCalHelper.checkEmpty(context)) {
            return VA_EXCLUSION;
        }
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        return doEvaluate(context, rawTimeBuckets);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if (CollectionUtils.isEmpty(dataNodes)) {
            return VA_EXCLUSION;
        }
        //核算日期
        LocalDate chainDate = context.getChainDate();
        //核算人
        long attPersonId = context.getAttPersonId();
        //考勤档案信息
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // The leave package is taken for the chain date; with none, the step ends with a "no valid
        // plan" warning instead of throwing.
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        if (attVaPackage == null) {
            return VA_NO_PLAN_EXCLUSION;
        }
        //考勤项目信息
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        //原始时间数值核算数据
        RawTimeBucket rawTimeBucket = RawTimeBucket.sorted(dataNodes);
        if (LOG.isDebugEnabled()) {
            LOG.debug("休假参数计算逻辑,入参时间对{},核算人{},核算时间{}", rawTimeBucket.getTimeBuckets().toString(), attPersonId, chainDate);
        }
        try {
            List<TimeBucket> timeBuckets = dealParam(context, attVaPackage, rawTimeBucket, attItemSpecData);
            if (LOG.isDebugEnabled()) {
                LOG.debug("休假参数计算逻辑结束，返回时间对{},核算人{},核算时间{}", timeBuckets.toString(), attPersonId, chainDate);
            }
            return TieDataResultStd.success(timeBuckets);
        } catch (Exception ex) {
            if (ex instanceof WtesBizException) {
                throw ex;
            }
            LOG.warn("考勤核算异常， 异常信息", ex);
            throw new WtesBizException(ex.getMessage());
        }
    }

    /**
     * 处理假期计算
     */
    public List<TimeBucket> dealParam(TieContextStd context,
        VaAttPackage attVaPackage, RawTimeBucket rawTimeBucket,
        AttItemSpecData attItemSpecData) {
        // Every pair returned by filterDatasource already has a VaCalculateRule set on it, which
        // the lookup below depends on.
        List<TimeBucket> tieDataNodeStdList = filterDatasource(context, attVaPackage,
            rawTimeBucket);
        for (TimeBucket timeBucket : tieDataNodeStdList) {
            //获取考勤项目
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(
                timeBucket.getMatchedRule(VaCalculateRule.class).getOriginId(),
                context.getChainDate());
            // Each pair gets a list holding exactly one instance, whose spec is found from the
            // rule's origin id on the chain date. Its amount is the pair's duration in seconds,
            // evaluated against the current shift table.
            List<AttItemInstance> attItemInstances = new ArrayList<>(16);
            //设置考勤项目实例
            attItemInstances.add(InitHelper.createAttItem(context.getChainDate(), timeBucket.getDurationOfSecond(),
                    ContextUtil.getCurrentShiftTable(context), attItemSpec));
            timeBucket.setAttItemInstances(attItemInstances);
        }
        return tieDataNodeStdList;
    }

    /**
     * 对原始时间数值核算数据进行过滤
     */
    private List<TimeBucket> filterDatasource(TieContextStd context,
        VaAttPackage attVaPackage,
        RawTimeBucket rawTimeBucket) {

        //核算日期
        LocalDate chainDate = context.getChainDate();
        // The package's own rule version for the chain date is the default. It stays null when the
        // package has no rule time sequence or no version covers that date.
        TimeSeqBo<VaRulePackage> vaRuleTimeBo = attVaPackage.getVaRule();
        VaRulePackage vaRule = null;
        if (vaRuleTimeBo != null) {
            vaRule = vaRuleTimeBo.getVersionByDate(chainDate);
        }
        //假如是规则引擎
        if (HRStringUtils.equalsIgnoreCase("2", attVaPackage.getRuleWay())) {
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.vp.getSceneNumber(),
                RuleEngineEnum.vp.getBizApp(), attVaPackage.getId());
            ruleParam.setScenePlanName(RuleEngineEnum.vp.getScenePlanName());
            //规则引擎计算返回的结果
            List<PolicyResult> policyResults = RuleEngineService
                .callRuleEngine(ruleParam, context);
            List<Long> ids = getRuleIds(policyResults, "rule");
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            Optional<VaRulePackage> optionRule = ids.stream()
                .map(id -> (VaRulePackage) ((TimeSeqBo) ruleEngineMetaData.getBizRuleById(id)).getVersionByDate(chainDate))
                .filter(Objects::nonNull).findFirst();
            if (optionRule.isPresent()) {
                vaRule = optionRule.get();
            }
        }

        // Reached when neither the package nor the rule engine yielded a rule for the date; the
        // whole evaluation then fails with this business exception.
        if (vaRule == null) {
            String errorMsg = ResManager.loadKDString("未找到休假规则，请联系管理员。", "VaParamEvaluator_2", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(errorMsg);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("vaRule:{} number:{}", vaRule.getId(), vaRule.getNumber());
        }
        // Stored at chain scope so that later steps in the same chain, including VaExtHelper, read
        // the same rule package.
        context.setVariable("WTES_VA_RULE_PARAM", vaRule, VScope.CHAIN);
        List<TimeBucket> allDataNodes = new ArrayList<>(10);
        List<TieDataNodeStd> dataNodeStdList = rawTimeBucket.getTimeBuckets().stream()
            .map(TieDataNodeStd.class::cast).collect(Collectors.toList());
        //假期计算：规则 - > 数据源隔离过滤 -> 取数规则限时间段隔离过滤 -> 取数日期范围 —>班次匹配
        BizDataSource dataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.VA);
        // Without a VA data source every raw time pair goes on to the date-range filter. With one,
        // only pairs passing its condition do, and they are cast back to TimeBucketStd.
        List<TimeBucketStd> vaStdDateNodes = null;
        if (Objects.nonNull(dataSource)) {
            //通过数据源过滤
            AccessServiceImpl accessService = (AccessServiceImpl) WTCAppContextHelper.getBean(AccessServiceImpl.class);
            vaStdDateNodes = accessService
                .accessFilterByCondition(dataNodeStdList, dataSource.getCondition()).stream()
                .map(TimeBucketStd.class::cast).collect(Collectors.toList());
        } else {
            vaStdDateNodes = rawTimeBucket.getTimeBuckets();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("通过数据源过滤后的时间对{}", vaStdDateNodes);
        }
        //取数日期范围策略处理类
        DateRangeServiceImpl dateRangeService = new DateRangeServiceImpl();
        //限循环时间段
        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
        //限制范围匹配服务
        IAttfileLimitScopeService attfileLimitScopeService = new AttfileLimitScopeServiceImpl();
        //休假规则
        List<VaCalculateRule> vaCalculateRules = vaRule.getVaCalculateRules();
        if (LOG.isDebugEnabled()) {
            LOG.debug("before matchLimit.vaCalculateRules is :{}", vaCalculateRules.size());
        }
        // Calculation rules are narrowed by comparing each rule's limit JSON with the limit scope
        // stored for the current attendance-file version, so a rule excluded here never sees any
        // time pairs.
        vaCalculateRules = vaCalculateRules.stream().filter(
            varuleEntry -> attfileLimitScopeService
                .matchLimit(limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid()),
                    varuleEntry.getLimitJson())).collect(Collectors.toList());

        if (LOG.isDebugEnabled()) {
            LOG.debug("after matchLimit.vaCalculateRules is :{}", vaCalculateRules.size());
        }

        // The same data-source result is filtered again for each rule by that rule's date
        // condition. A pair accepted by several rules is therefore added once per accepting rule,
        // in rule order.
        for (VaCalculateRule ruleEntry : vaCalculateRules) {
            List<TimeBucket> timeBuckets = dateRangeService
                .filterDataNodes(WTCDateRangeSource.VP, context, vaStdDateNodes,
                    ruleEntry.getDateConditionAccessDto());
            if (LOG.isDebugEnabled()) {
                LOG.debug("filter by dateRangeService result {}", timeBuckets);
            }
            for (TimeBucket timeBucket : timeBuckets) {
                //取数范围：非排班时间，排班时间
                if ((TimeBucketPositionEnum.IN_SHIFT == timeBucket.getTimeBucketPosition()
                    || TimeBucketPositionEnum.NON_PLAN_TIME
                    == timeBucket.getTimeBucketPosition()) && Long
                    .valueOf(ruleEntry.getVaTypeId())
                    .equals(timeBucket.getAttendanceBillTag().getVaBillTypeId())) {
                    timeBucket.setMatchedRule(ruleEntry);
                    allDataNodes.add(timeBucket);
                }
            }
        }
        return allDataNodes;
    }

    /**
     * 获取规则信息
     */
    private List<Long> getRuleIds(List<PolicyResult> policyResults, String ruleEntity) {
        // A policy with no rule hits contributes its default result for the given key. Otherwise
        // each rule result's match result for that key is read, and ids keep the engine's order.
        List<Long> ruleIds = Lists.newLinkedList();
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
     * Accepts a single DynamicObject, a collection or an array and adds each object's "id". A null
     * value or any other type adds nothing.
     */
    private void parseResultObj(Object obj, List<Long> ids) {
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject)obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll(
                ((DynamicObjectCollection)obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[])obj).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
    }
}
