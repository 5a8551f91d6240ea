/*
 * Sets up shared state for overtime evaluators in an evaluation chain and supplies helpers that
 * build attendance item instances. evaluate returns a fixed exclusion when the previous step
 * produced no nodes, and otherwise hands those nodes to the concrete evaluator's doEvaluate.
 * Subclasses call beforeEvaluator first, which fills the per-run fields (date, person, shift,
 * attendance file, overtime package, item specs, rule, scenes, time cut), filters the input nodes
 * and resets the result list. The item helpers read chainDate, attItemSpecData and
 * shiftTableSingle, so they only work after beforeEvaluator has succeeded.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 加班异常计算公用类
 */
public class OtCommonEvaluator {

    private static final Log logger = LogFactory.getLog(OtCommonEvaluator.class);

    /**
     * Built once per instance and returned unchanged by both evaluate and beforeEvaluator whenever
     * there is nothing to evaluate.
     */
    protected TieDataResultStd otExclusion = TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO,ResManager.loadKDString("没有加班相关的时间对。","OtCommonEvaluator_1","wtc-wtes-business", new Object[0])));

    /**考勤日期*/
    protected LocalDate chainDate = null;

    /**人员*/
    protected long attPersonId = -1L;

    /**加班场景*/
    Set<String> otsceneSet = new HashSet<>();

    /**班次*/
    protected ShiftTableSingle shiftTableSingle = null;

    /**班次规格*/
    protected ShiftSpec shiftSpec = null;

    /**人员信息*/
    protected AttFileModel attFileModel = null;

    /**加班信息*/
    protected OtAttPackage attOtPackage = null;

    /**加班方案*/
    protected OtRulePackage ruleConfig = null;

    /**分段概念*/
    protected TimeCut timeCut = null;

    /**项目信息*/
    protected AttItemSpecData attItemSpecData = null;

    //加班评估处理结果集合
    protected List<TieDataNode> tieDataNodeList = new LinkedList<>();

    /**
     * Nodes from the previous step that survive the filter in beforeEvaluator; it is null until
     * that method has run.
     */
    List<TieDataNodeStd> tieDataNodeStdList = null;

    /** 直接设置规则 或 规则引擎选择规则 **/
    protected boolean isDirectSetRule;

    /**
     * Kept by beforeEvaluator so that setOtSence can read policy results and init params without
     * being passed the context.
     */
    protected TieContextStd context;
    /**
     * 加班评估器
     */
    protected TieDataResultStd evaluate(TieContextStd context, TieEvaluatorStd evaluator) {
        logger.debug("start otcal {} context.getAttPersonId():{} context.getRawTimeBuckets().isEmpty():{} " ,getClass().getSimpleName(),context.getAttPersonId(),context.getRawTimeBuckets().isEmpty());

        // The evaluator receives the same prior-step node list that is checked here as its
        // dataNodes argument.
        if (context.getDataNodesOfPrevStepExecutor().isEmpty()) {
            return otExclusion;
        }
        return evaluator.doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    /**
     * Returns null when set-up succeeds, and otherwise a ready exclusion result that callers
     * return as is. The order matters: the overtime package must be loaded and null-checked before
     * getRuleConfig and setOtSence, because both read it. The rule is resolved before setOtSence
     * but checked only afterwards, so scenes and the time cut are set even when no rule is found.
     */
    protected TieDataResultStd beforeEvaluator(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        if (CollectionUtils.isEmpty(dataNodes)) {
            return otExclusion;
        }
        this.context = context;
        chainDate = context.getChainDate();
        attPersonId = context.getAttPersonId();

        shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // Subclasses read this day's shift spec, for example its off-day flags and the real end of
        // the last shift.
        shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        attFileModel = ContextUtil.getCurrentAttFile(context);
        attOtPackage = attFileModel.getAttOtPackage(chainDate);
        // Stops here because the rule lookup and scene setup below dereference the package.
        if (Objects.isNull(attOtPackage)) {
            return showMessage("attOtPackage");
        }
        attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // If no invalid item spec is effective on this date, this is null, and the equality test
        // below never matches.
        AttItemSpec invalidAttItem = attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate);
        // A node is dropped if any of its instances is the invalid overtime item, has zero
        // seconds, or has zero days. For example, an instance of 3600 s and 0.125 day keeps its
        // node, while one with 0 seconds drops the whole node. A node with no instances is kept,
        // because the loop never runs.
        tieDataNodeStdList = dataNodes.stream().filter(item -> {
            for (AttItemInstance attItemInstance : item.getAttItemInstances()) {
                if (attItemInstance.getAttItemSpec().equals(invalidAttItem) || attItemInstance.getSecondDecimal().compareTo(BigDecimal.ZERO) == 0 || BigDecimal.ZERO.compareTo(attItemInstance.getDay()) == 0) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());

        ruleConfig = getRuleConfig(context);

        setOtSence();
        if (ruleConfig == null) {
            return showMessage("ruleConfig");
        }
        // A new list on each run keeps results from an earlier run of the same instance out of
        // this one.
        tieDataNodeList = new LinkedList<>();
        return null;
    }

    /**
     * Logs a warning and returns an exclusion whose WARNING message has the same text, naming the
     * missing property, the person and the date.
     */
    protected TieDataResultStd showMessage(String property) {
        logger.warn(String.format("There is no %s exists for attPersonId=%s, chainDate=%s", property, attPersonId, chainDate));
        return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no %s exists for attPersonId=%s, chainDate=%s", property, attPersonId, chainDate)));
    }

    /**
     * When the rule way is "1", the rule is the version in the package's rule list that is
     * effective on chainDate, or null if the list is empty. For any other way, it is the first
     * entry of the policy result for the otp or otp3 scene that matches the package's scene
     * number. Any other scene number, or an empty result, gives null. isDirectSetRule records
     * which path was taken.
     */
    private OtRulePackage getRuleConfig(TieContextStd context) {
        OtRulePackage otRulePackage = null;
        //选择规则方式为直接设置
        if ("1".equals(attOtPackage.getRuleWay())) {
            TimeSeqAvailableBo<OtRulePackage> rule = attOtPackage.getRuleList();
            if (!rule.isEmpty()) {
                otRulePackage = rule.getVersionByDate(chainDate);
            }
            isDirectSetRule = true;
        }
        //选择规则方式为规则集
        else {
            List<OtRulePackage> list = null;
            if (RuleEngineEnum.otp.getSceneNumber().equals(attOtPackage.getSceneNumber())) {
                list = PolicyResultHelp.<OtRulePackage>getRuleConfigByPolicyResult(RuleEngineEnum.otp, context, attOtPackage);
            } else if (RuleEngineEnum.otp3.getSceneNumber().equals(attOtPackage.getSceneNumber())) {
                list = PolicyResultHelp.<OtRulePackage>getRuleConfigByPolicyResult(RuleEngineEnum.otp3, context, attOtPackage);
            }

            // Only the first rule in the policy result is used; any others are ignored.
            otRulePackage = list != null && list.size() > 0 ? list.get(0) : null;
            isDirectSetRule = false;
        }
        return otRulePackage;
    }

    /**
     * Only the rule way "2" reads scenes and the time cut from the policy result. Any other value,
     * including "1", copies them from the overtime package. The otp scene supplies only scenes,
     * and otp3 supplies only the time cut. Each of these leaves the other field at its current
     * value.
     */
    private void setOtSence() {
        if ("2".equals(attOtPackage.getRuleWay())) {
            Set<Object> otscenes = Sets.newHashSet();
            Set<Object> ottimecut = Sets.newHashSet();
            if (RuleEngineEnum.otp.getSceneNumber().equals(attOtPackage.getSceneNumber())) {
                otscenes = PolicyResultHelp.<Object>getConfigByPolicyResult(RuleEngineEnum.otp, context, attOtPackage, "otscene");
            }
            if (RuleEngineEnum.otp3.getSceneNumber().equals(attOtPackage.getSceneNumber())) {
                ottimecut = PolicyResultHelp.<Object>getConfigByPolicyResult(RuleEngineEnum.otp3, context, attOtPackage, "timecut");
            }
            // Each pass replaces the set, so it ends up holding the comma-separated values of the
            // last element visited; for example, "a,b" gives {"a","b"}.
            for (Object otscene : otscenes) {
                otsceneSet = Sets.newHashSet(otscene.toString().split(","));
            }
            for (Object obj : ottimecut) {
                // The TIME_CUT init param maps ids to time cuts. The result is the cut for the
                // last object's id, or null if that id is absent.
                Map<Long, TimeCut> map = (Map<Long, TimeCut>) context.getInitParam("TIME_CUT");
                timeCut = map.get(((DynamicObject) obj).getLong("id"));
            }
        } else {
            otsceneSet = attOtPackage.getOtscenes();
            timeCut = attOtPackage.getTimeCut();
        }
    }

    /**
     * Keeps, in input order, only the item ids that have a spec effective on chainDate. Null
     * input, empty input, or no effective ids give Collections.EMPTY_LIST, which is immutable, so
     * callers must not add to the result.
     */
    public List<Long> getFilterList(Collection<Long> attItemList){
        if(Objects.isNull(attItemList) || attItemList.isEmpty()){
            return Collections.EMPTY_LIST;
        }
        List<Long> effectAttItemId = attItemList.stream().filter(itemId -> attItemSpecData.getByBidAndDate(itemId, chainDate) != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(effectAttItemId)) {
            return Collections.EMPTY_LIST;
        }
        return effectAttItemId;
    }
    /**
     * Creates one instance per effective item id, each carrying timeSec seconds and the spec
     * looked up again by id and chainDate.
     */
    protected List<AttItemInstance> genAttItemInstances(Collection<Long> attItemList, BigDecimal timeSec) {
        List<AttItemInstance> instances = new ArrayList<>(10);
        List<Long> dropAttItemIds = getFilterList(attItemList);
        for (Long dropAttItemId : dropAttItemIds) {
            AttItemInstance attItem = InitHelper.createAttItem(chainDate, timeSec, shiftTableSingle, attItemSpecData.getByBidAndDate(dropAttItemId.longValue(), chainDate));
            instances.add(attItem);
        }
        return instances;
    }

    /**
     * Wraps each generated instance with the rule model and its own new ArrayList of the parent
     * nodes, so the values never share one parent list.
     */
    protected List<AttItemValue> genAttItemValues(Collection<Long> attItemList, BigDecimal timeSec, EvaluationRuleModel evaluationRuleModel, Collection<TieDataNodeStd> parentDataNodes) {
        List<AttItemInstance> instances = genAttItemInstances(attItemList, timeSec);
        return instances.stream().map(attItemInstance -> AttItemValue.builder().parentDataNodes(new ArrayList<>(parentDataNodes)).evaluationRule(evaluationRuleModel).attItemInstance(attItemInstance).build()).collect(Collectors.toList());
    }
}
