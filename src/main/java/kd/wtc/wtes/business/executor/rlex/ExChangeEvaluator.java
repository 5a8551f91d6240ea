/*
 * Converts one person's attendance item results for the chain date into the result items named by
 * the exception rule entries in effect. The one-argument doEvaluate first calls beforeEvaluator,
 * which excludes the chain with a warning when no exception package or rule version is found.
 * changEvaluator then gathers the handled results by item bid and checks each rule entry against
 * the summed seconds of its items. An entry that passes emits either the full sum or an appointed
 * amount plus a difference item, and ExExtHelper.afterExecEx receives all results. Both private
 * steps choose the rule source the same way: a chain-scoped variable under the rule engine,
 * otherwise the package itself.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealMethodEnum;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Label;

/**
 * 异常转换 特殊考勤项 执行器
 * 
 */
public class ExChangeEvaluator implements TieEvaluatorStd {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ExChangeEvaluator.class);

    /**
     * 空字符
     */
    private static final char NULL_STR = ' ';

    /**
     * 默认构造方法
     *
     */
    public ExChangeEvaluator(){
    }

    /**
     * 异常计算
     * 
     * @param context 上下文
     * @return 数据结果
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // A non-null result means the chain must be skipped; null means the checks passed and
        // evaluation continues.
        TieDataResultStd tieDataResultStd = beforeEvaluator(context);
        if (null != tieDataResultStd) {
            return tieDataResultStd;
        }
        // The one-argument entry point evaluates every data node in the context, not a subset.
        List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
        tieDataResultStd = doEvaluate(context, allDataNodes);
        return tieDataResultStd;
    }

    /**
     * 异常计算
     * 
     * @param context 上下文
     * @param dataNodes 数据节点
     * @return 数据结果
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // changEvaluator fills res in place, and the result is reported as success even when no
        // rule entry produced anything.
        List<AttItemValue> res = new ArrayList<>();
        changEvaluator(context, dataNodes, res);
        return TieDataResultStd.success(res);
    }

    /**
     * 前置校验
     * 
     * @param context 上下文
     * @return 数据结果
     */
    private TieDataResultStd beforeEvaluator(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // The package is looked up by chain date, so a person can have different exception
        // packages on different days.
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        if (exAttPackage == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                ResManager.loadKDString("未找到匹配的异常方案配置,chainDate[{0}]attpersonId[{1}]。",
                    "ExChangeEvaluator_1", "wtc-wtes-business",
                    new Object[] {chainDate, attPersonId})));
        }
        TimeSeqAvailableBo<ExRulePackage> exRule;
        // This branch must stay identical to the one in changEvaluator, otherwise the checks here
        // would validate a different rule sequence than the one later used.
        if (exAttPackage.isRuleEngine()) {
            exRule = (TimeSeqAvailableBo<ExRulePackage>)context.getVariable(
                ExCalHelper.getVariableKey(context, ExConstant.PAGE_WTP_EXRULE), VScope.CHAIN);
        } else {
            exRule = exAttPackage.getExRule();
        }
        // A missing sequence and a sequence with no version covering the chain date both lead to
        // exclusion, so on this path changEvaluator can call getVersionByDate without a null
        // check.
        if (null == exRule || null == exRule.getVersionByDate(chainDate)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                ResManager.loadKDString("未找到匹配的异常规则配置,chainDate[{0}]attpersonId[{1}]。",
                    "ExChangeEvaluator_2", "wtc-wtes-business",
                    new Object[] {"wtc-wtes-business", chainDate, attPersonId})));
        }
        return null;
    }

    /**
     * 转换节点满足条件则转换
     * 
     * @param context 上下文
     * @param dataNodes 数据节点
     * @param res 计算结果
     */
    private void changEvaluator(TieContextStd context, List<TieDataNodeStd> dataNodes,
        List<AttItemValue> res) {
        // 当前考勤档案
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // 有效节点
        Map<String, Object> map = mergeResult(context, dataNodes);
        // Both maps come from mergeResult and are keyed by the same attendance item bids.
        Map<Long, AttItemInstance> groupMap = (Map<Long, AttItemInstance>)map.get("groupMap");
        Map<Long, List<TieDataNodeStd>> parentsNodesMap =
            (Map<Long, List<TieDataNodeStd>>)map.get("parentsNodesMap");
        LocalDate chainDate = context.getChainDate();
        // 获取班次时长数据
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // The shift spec supplies the seconds-to-days conversions used below, so day values depend
        // on the day's shift length.
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);

        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        // This item receives the difference between the summed and the appointed seconds in the
        // appointed-value branch.
        Long diffAttItemId = exAttPackage.getAttItem();
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        TimeSeqAvailableBo<ExRulePackage> exRulePackageSeq;

        Long exProcess;
        if (exAttPackage.isRuleEngine()) {
            exRulePackageSeq = (TimeSeqAvailableBo<ExRulePackage>)context
                .getVariable(ExCalHelper.getVariableKey(context, ExConstant.PAGE_WTP_EXRULE),
                    VScope.CHAIN);
            exProcess = (Long)context.getVariable(
                ExCalHelper.getVariableKey(context, ExConstant.PAGE_WTP_EXPROCESS), VScope.CHAIN);
        } else {
            exRulePackageSeq = exAttPackage.getExRule();
            exProcess = exAttPackage.getExProcess();
        }
        // On the one-argument path beforeEvaluator has already checked that this version exists.
        ExRulePackage exRulePackage = exRulePackageSeq.getVersionByDate(chainDate);
        for (ExRuleEntry ruleEntry : exRulePackage.getEntryPackageList()) {
            Set<Long> itemIds = ruleEntry.getAttItemIds();
            // Only the entry's items that actually have results are used, and an entry with none
            // of them is skipped.
            List<AttItemInstance> attItemInstances = itemIds.stream().filter(groupMap::containsKey)
                .map(groupMap::get).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(attItemInstances)) {
                continue;
            }
            // The entry's items are judged by their combined duration, e.g. items of 1800 and 3600
            // seconds give 5400.
            BigDecimal seconds = BigDecimal.ZERO;
            for (AttItemInstance attietm : attItemInstances) {
                seconds = seconds.add(attietm.getSecondDecimal());
            }
            // 规则校验
            if (!ruleCheck(ruleEntry, seconds)) {
                continue;
            }
            List<Long> changeAttItemIds = attItemInstances.stream()
                .map(attItem -> attItem.getAttItemSpec().getBid()).collect(Collectors.toList());
            // 使用原来考勤项父节点标识:用于统一处理 第一次原始考勤项 第二次新增
            List<TieDataNodeStd> listNode = Lists.newArrayListWithCapacity(2);
            for (AttItemInstance attItemInstance : attItemInstances) {
                // mergeResult puts a parent list for every groupMap key, so this lookup finds a
                // list for each selected instance.
                listNode.addAll(parentsNodesMap.get(attItemInstance.getAttItemSpec().getBid()));
            }
            // 已知秒数计算天数
            BigDecimal day = shiftSpec.secondsToDays(seconds);
            // Here the result item carries the full summed seconds and the day value derived from
            // them.
            if (ExDealMethodEnum.DEAL_TYPE_A == ExDealMethodEnum.getByCode(ruleEntry.getDealType())) {
                AttItemInstance resItemInstance =
                    getResItemInstance(attItemSpecData, chainDate, ruleEntry, day, seconds,
                        changeAttItemIds, exProcess, seconds);
                addExtantFlag(attItemInstances, resItemInstance);
                AttItemValue resTimeBucket = ExCalHelper.getChangeAttItemValue(listNode, resItemInstance,
                    exRulePackage, ruleEntry);
                // 设置结果对应的对象
                res.add(resTimeBucket);
            } else if (ExDealMethodEnum.DEAL_TYPE_B == ExDealMethodEnum.getByCode(ruleEntry.getDealType())) {
                // Here the result item carries the appointed amount. Day units are converted
                // through the shift, and other units go to seconds first, with days then taken
                // from the shift.
                BigDecimal appointSeconds;
                if (DurationUnitEnum.UNIT_DAY == ruleEntry.getAppointUnit()) {
                    appointSeconds = shiftSpec.daysToSecondDecimal(ruleEntry.getAddValue());
                    day = ruleEntry.getAddValue();
                } else {
                    appointSeconds = DurationUnitEnum.changeValueToSecond(ruleEntry.getAppointUnit().getCode(),
                        ruleEntry.getAddValue());
                    day = shiftSpec.secondsToDays(appointSeconds);
                }
                AttItemInstance resItemInstance =
                    getResItemInstance(attItemSpecData, chainDate, ruleEntry, day, appointSeconds,
                        changeAttItemIds, exProcess, seconds);
                addExtantFlag(attItemInstances, resItemInstance);
                AttItemValue resTimeBucket = ExCalHelper.getChangeAttItemValue(listNode, resItemInstance,
                    exRulePackage, ruleEntry);
                // 设置结果对应的对象
                res.add(resTimeBucket);
                // 输出 未转扣差异部分异常配置的考勤项
                AttItemSpec diffItemSpec = attItemSpecData.getByBidAndDate(diffAttItemId, chainDate);
                // The sign is kept: e.g. a 5400 second sum against an appointed 7200 gives -1800.
                // Days are taken from the absolute value, and exportDiffAttItem restores the sign.
                BigDecimal diffSeconds = seconds.subtract(appointSeconds);
                day = shiftSpec.secondsToDays(diffSeconds.abs());
                exportDiffAttItem(exRulePackage, diffItemSpec, res, ruleEntry, diffSeconds, day, listNode);
            } else {
                // Any other deal type aborts the whole evaluation instead of skipping the entry.
                throw new WtesBizException(new ErrorCode("002",
                    ResManager.loadKDString("舍入处理方式配置不合格。", "ExChangeEvaluator_4",
                        "wtc-wtes-business", new Object[]{})), new Object[0]);
            }
        }

        // 只要经过异常转换结果都要加remark 标识
        res.forEach(item -> item.getAttItemInstances().forEach(attItem -> {
            // The label is added to every instance in res, difference items included.
            attItem.getExtraLabels().add(Label.of("exFilterType", ExConstant.EX_CONVERT));
        }));
        // A null process id is handed on as 0.
        long exProcessL = exProcess == null ? 0L : exProcess;
        ExExtHelper.afterExecEx(context, res, exRulePackage, exProcessL);
    }

    /**
     * 添加 打卡 打点 标签，打点去除重复值
     * 
     * @param attItemInstances 被转换的考勤项实例
     * @param resItemInstance 转换结果考勤项实例
     */
    private void addExtantFlag(List<AttItemInstance> attItemInstances, AttItemInstance resItemInstance) {
        // The punch card label is copied only when no instance's value differs from the first
        // non-empty value found up to that point. Punch points from all instances are merged into
        // one list.
        String punchCard = null;
        StringBuilder punchCardPoint = new StringBuilder();
        // The TreeSet removes duplicates and sorts the points, e.g. "b,a" and "a" merge into
        // "a,b".
        Set<String> punchCardPointSet = new TreeSet<>();
        boolean punchCardFlag = true;
        for (AttItemInstance instance : attItemInstances) {
            String punchCardStr = instance.getExtraLabels().getValue("ex_punchCard");
            String punchCardPointStr = instance.getExtraLabels().getValue("ex_punchPoint");
            if (WTCStringUtils.isEmpty(punchCard) && WTCStringUtils.isNotEmpty(punchCardStr)) {
                punchCard = punchCardStr;
            }
            if (!WTCStringUtils.equals(punchCard, punchCardStr)) {
                punchCardFlag = false;
            }
            if (WTCStringUtils.isNotEmpty(punchCardPointStr)) {
                for (String s : punchCardPointStr.split(",")) {
                    punchCardPointSet.add(s);
                }
            }
        }
        if (punchCardFlag) {
            resItemInstance.getExtraLabels().add(Label.of("ex_punchCard", punchCard));
        }
        for (String s : punchCardPointSet) {
            // A comma is placed only between entries, never in front of the first.
            if (WTCStringUtils.isNotEmpty(punchCardPoint.toString())) {
                punchCardPoint.append(",");
            }
            punchCardPoint.append(s);
        }
        if (WTCStringUtils.isNotEmpty(punchCardPoint.toString())) {
            resItemInstance.getExtraLabels().add(Label.of("ex_punchPoint", punchCardPoint.toString()));
        }
    }

    /**
     * 增加 未换扣差异部分异常配置的考勤项
     */
    private void exportDiffAttItem(ExRulePackage exRule, AttItemSpec diffItemSpec, List<AttItemValue> res,
        ExRuleEntry ruleEntry, BigDecimal diffSeconds, BigDecimal day, List<TieDataNodeStd> listNode) {
        // When the appointed amount equals the sum exactly, no difference item is produced.
        if (diffSeconds.compareTo(BigDecimal.ZERO) != 0) {
            if (diffSeconds.compareTo(BigDecimal.ZERO) < 0) {
                day = day.multiply(new BigDecimal("-1"));
            }
            // The difference item carries the signed seconds and the signed day value.
            AttItemInstance diffItem = new AttItemInstance(diffItemSpec, null, day, diffSeconds, null);
            // The difference item is flagged with EX_NO_EXPORT set to true.
            diffItem.getExtraLabels().add(Label.of(ExConstant.EX_NO_EXPORT, Boolean.TRUE.toString()));
            res.add(ExCalHelper.getChangeAttItemValue(listNode, diffItem, exRule, ruleEntry));
        }
    }

    /**
     * Builds the converted item from the entry's result item spec valid on the chain date. Labels
     * record the exception attribute, the source item bids as JSON, the process id ("" when null)
     * and the original summed seconds. seconds is the sum for the full-sum type and the appointed
     * amount for the other, while oriItemValue is always the sum.
     */
    private AttItemInstance getResItemInstance(AttItemSpecData attItemSpecData, LocalDate chainDate,
        ExRuleEntry ruleEntry, BigDecimal day, BigDecimal seconds, List<Long> changeAttItemIds, Long exProcess,
        BigDecimal oriItemValue) {
        AttItemSpec attitemSpec =
            attItemSpecData.getByBidAndDate(ruleEntry.getResAttItem(), chainDate);
        AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null, day, seconds, null);
        itemInstance.getExtraLabels()
            .add(Label.of(ExConstant.EX_EX_ATTR, ruleEntry.getExAttribute().toString()));
        itemInstance.getExtraLabels()
            .add(Label.of(ExConstant.EX_ORIG_ATT_ITEM, JSONObject.toJSONString(changeAttItemIds)));
        String exProcessStr = null == exProcess ? "" : exProcess.toString();
        itemInstance.getExtraLabels().add(Label.of(ExConstant.EX_EX_PROCESS, exProcessStr));
        itemInstance.getExtraLabels().add(Label.of(ExConstant.EX_ORIG_ATT_ITEM_V, oriItemValue + ""));
        return itemInstance;
    }

    /**
     * 规则校验
     * 
     * @param entry：规则
     * @param seconds：秒数
     * @return Boolean
     */
    private Boolean ruleCheck(ExRuleEntry entry, BigDecimal seconds) {
        // Builds a space-separated expression of the form "sum rela value logic sum relas values",
        // so one entry can hold two comparisons joined by a logic operator. ParserUtil evaluates
        // it to a boolean.
        StringBuilder sub = new StringBuilder();
        sub.append(seconds).append(NULL_STR).append(entry.getRela()).append(NULL_STR)
            .append(entry.getRawConvertValue()).append(NULL_STR).append(entry.getLogic())
            .append(NULL_STR).append(seconds).append(NULL_STR).append(entry.getRelas())
            .append(NULL_STR).append(entry.getRawConvertValues()).append(NULL_STR);
        try {
            return new ParserUtil().calculate(sub.toString(), null);
        } catch (Exception e) {
            // Any parse or evaluation failure is wrapped in a business exception, which stops the
            // whole evaluation.
            throw new KDBizException(new ErrorCode("EX_001",
                ResManager.loadKDString("异常计算规则解析异常。", "ExChangeEvaluator_5", "wtc-wtes-business",
                    new Object[]{})),
                e);
        }
    }

    private Map<String, Object> mergeResult(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Both maps are returned under string keys that changEvaluator reads back and casts, so
        // the key names must match on both sides.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);

        Map<Long, AttItemInstance> groupMap = Maps.newHashMap();
        resultMap.put("groupMap", groupMap);

        Map<Long, List<TieDataNodeStd>> parentsNodesMap = Maps.newHashMap();
        resultMap.put("parentsNodesMap", parentsNodesMap);

        // 结果集合
        Map<Long, AttItemValue> attItemValueMap =
            context.getAllHandleResultAttItemValueMap(dataNodes);
        attItemValueMap.forEach((key, entry) -> {
            groupMap.put(key, entry.getAttItemInstance());
            // Parent ids are collected into a set, and only nodes from the passed dataNodes with
            // those ids are kept. A parent outside that list is dropped.
            Set<Long> set = new HashSet<>(
                Arrays.stream(entry.getParentIds()).boxed().collect(Collectors.toSet()));
            List<TieDataNodeStd> parentDataNodes =
                dataNodes.stream().filter(ob -> set.contains(ob.getId())).collect(Collectors.toList());
            parentsNodesMap.put(key, parentDataNodes);
        });
        return resultMap;
    }
}
