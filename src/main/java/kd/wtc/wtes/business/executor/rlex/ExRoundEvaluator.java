/*
 * Turns the attendance item values produced by the previous step into exception results for one
 * person on one chain date. For each incoming value it picks the matching exception config
 * entries, filters them by punch-card state and an optional travel/vacation condition, and writes
 * result items. Non-ladder entries write the raw or rounded duration; ladder entries within a
 * seconds range write a rounded or fixed duration, with an optional difference item. For partial
 * flex shifts an extension plugin may first add its own results. The instance fields are filled by
 * beforeEvaluator and read by later helpers, so the single-argument doEvaluate must run first.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealMethodEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * Every value it returns carries the exFilterType=exGeneral label added in the two-argument
 * doEvaluate.
 */
public class ExRoundEvaluator implements TieEvaluatorStd {

    /**
     * chainDate, attFileModel and exAttPackage are filled by beforeEvaluator; the methods below
     * read their own locals or parameters of the same names instead.
     */
    private LocalDate chainDate = null;
    private AttFileModel attFileModel = null;
    private ExAttPackage exAttPackage = null;
    /**
     * Shift spec for the chain date, set only by beforeEvaluator; exportResRoundRule reads this
     * field rather than a parameter, so a null here fails the ladder round-rule path.
     */
    private ShiftSpec shiftSpec = null;

    private static final Log log = LogFactory.getLog(ExRoundEvaluator.class);
    /**
     * Context of the current evaluation, set in beforeEvaluator and again in resCal; round-wrapper
     * lookups and the shift spec passed to RoundRuleService come from it.
     */
    private TieContextStd tieContext;

    /**
     * When there are no previous-step nodes, beforeEvaluator leaves the fields unset and the
     * two-argument doEvaluate returns only the plugin results, if any.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        beforeEvaluator(context);
        return doEvaluate(context,context.getDataNodesOfPrevStepExecutor());
    }

    /**
     * Returns an empty mutable list unless the chain-date shift is a partial flex shift;
     * doEvaluate appends the calculated results to whatever list comes back.
     */
    private List<AttItemValue> buryPoint(TieContextStd context){
        //部分弹性班次：由扩展插件补充异常结果
        List<AttItemValue> res = Lists.newArrayList();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        LocalDate chainDate = context.getChainDate();
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        if (ShiftType.PARFLEXSHIFT == shiftSpec.getShiftType()) {
            AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
            List<AttBillTimeBucket> attBillTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(attFileModel.getAttPersonId(), chainDate);
            // Only bills whose big type is BT or VA are handed to the plugin; other bill types are
            // dropped here.
            attBillTimeBuckets= attBillTimeBuckets.stream().filter(bill -> "BT".equals(bill.getBillTypeBig()) || "VA".equals(bill.getBillTypeBig())).collect(Collectors.toList());
            LogicCardData logicCardData = ContextUtil.getLogicCardData(context);
            List<LogicCard> logicCards = logicCardData.getByAttPersonIdAndDate(attFileModel.getAttPersonId(), chainDate);
            // Only the break sessions of the shift are passed on to the plugin.
            List<ShiftSession> outWorkCollect = shiftSpec.getShiftSessions().stream().filter(item -> item.getOutWorkType() == OutWorkType.BREAK).collect(Collectors.toList());

            List<ShiftSessionExt> shiftSessionExts = outWorkCollect.stream().map(coll -> ContextExtUtil.covertShiftSessionExt(coll)).collect(Collectors.toList());
            List<AttBillTimeBucketExt> attBillTimeBucketExts = attBillTimeBuckets.stream().map(bill -> ContextExtUtil.covertBillTimeBucketExt(bill)).collect(Collectors.toList());
            List<LogicCardExt> LogicCardExts = logicCards.stream().map(card -> ContextExtUtil.covertLogicCardExt(card)).collect(Collectors.toList());


            WTCPluginProxy<ExEvaluatorExpService> pluginProxy = ContextExtUtil.getExtPlugin(context, ExEvaluatorExpService.class.getName());
            ExEvaluatorEvent event = new ExEvaluatorEvent(ContextExtUtil.getTieContextExt(context), shiftSessionExts, attBillTimeBucketExts, LogicCardExts);
            // The plugin's results are read back from the event afterwards; a null list means
            // nothing is returned.
            pluginProxy.invokeReplace(service -> service.extraTimeBucket(event));
            if (Objects.isNull(event) || Objects.isNull(event.getAttItemSpecExtList())){
                if (log.isDebugEnabled()){
                    log.debug("buryPoint.ExSimpleTimeBuckets is null");
                }
                return res;
            }
            if (log.isDebugEnabled()){
                log.debug("buryPoint.ExSimpleTimeBuckets:{}", event.getAttItemSpecExtList());
            }
            for (AttItemInstanceExt itemInstanceExt : event.getAttItemSpecExtList()) {
                AttItemValue attItemValue = ContextExtUtil.covertAttItemValue(itemInstanceExt);
                for (AttItemInstance newItemInstance : attItemValue.getAttItemInstances()) {
                    // Each plugin instance is tagged with an exception attribute, the exception
                    // process id and the original item written as a one-element JSON array.
                    newItemInstance.getExtraLabels().add(Label.of("ex_attr", PreDataExAttribute.PD_1020_S.toString()));
                    Long exProcess;
                    // With a rule-engine package the process id comes from the chain-scoped
                    // wtp_exprocess variable; otherwise it is read from the package itself. A null
                    // id becomes an empty label value.
                    if(exAttPackage.isRuleEngine()){
                        exProcess = (Long) context.getVariable(ExCalHelper.getVariableKey(context,"wtp_exprocess"), VScope.CHAIN);
                    }else{
                        exProcess = exAttPackage.getExProcess();
                    }
                    String exProcessStr = null == exProcess ? "" : exProcess.toString();
                    newItemInstance.getExtraLabels().add(Label.of("exProcess",exProcessStr));
                    newItemInstance.getExtraLabels().add(Label.of("ex_origAttItem",
                            JSONObject.toJSONString(Collections.singletonList(PreDataAttItem.PD_EX_1080_S))));
                }
                res.add(attItemValue);
            }
        }
        return res;
    }

    /**
     * Returns an exclusion warning when the previous step produced no nodes and then leaves every
     * field unchanged; otherwise caches the context, date, file, package and shift spec in the
     * fields and returns null.
     */
    private TieDataResultStd beforeEvaluator(TieContextStd context){
        //计算校验&初始化变量
        List<TieDataNodeStd> dataNodeStd = context.getDataNodesOfPrevStepExecutor();
        if (CollectionUtils.isEmpty(dataNodeStd)){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("未找到计算输出异常的原始项目，不做异常结果计算。", "ExRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
        }

        tieContext = context;
        chainDate = context.getChainDate();
        attFileModel = ContextUtil.getCurrentAttFile(context);
        exAttPackage = attFileModel.getAttExPackage(chainDate);
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        return null;
    }

    /**
     * Plugin results from buryPoint come first in the returned list, followed by the calculated
     * ones. The emptiness check uses the context's previous-step nodes, while the values processed
     * come from the dataNodes argument; only AttItemValueStd nodes are used.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        List<TieDataNodeStd> dataNodeStd = context.getDataNodesOfPrevStepExecutor();
        List<AttItemValue> res = buryPoint(context);

        if (CollectionUtils.isNotEmpty(dataNodeStd)) {
            List<AttItemValueStd> itemValue = dataNodes.stream().filter(AttItemValueStd.class::isInstance)
                    .map(AttItemValueStd.class::cast).collect(Collectors.toList());
            //1、计算异常结果
            res.addAll(resCal(itemValue,context));
        }
        // Every result, from the plugin or calculated, gets the exFilterType=exGeneral label.
        res.forEach(item -> item.getAttItemInstances().forEach(
                attItem -> attItem.getExtraLabels().add(Label.of("exFilterType", "exGeneral"))));
        //2、返回异常结果
        return TieDataResultStd.success(res);
    }

    /**
     * Processes each input value against its config entries in entry order and appends the results
     * in input order. Deal type B goes to ladderProcess and A to noLadderProcess; any other type
     * stops the whole calculation with an exception naming the config number.
     */
    private List<AttItemValue> resCal(List<AttItemValueStd> timeBuckets,TieContextStd context){
        tieContext = context;
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        // Id of the difference item; null or 0 means no difference item is written.
        Long diffAttItemId = exAttPackage.getAttItem();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        List<AttItemValue> res = Lists.newArrayListWithExpectedSize(timeBuckets.size());
        log.debug("ExRoundEvaluator_chainDate_{}_timeBuckets_{}",chainDate, timeBuckets.size());
        for (AttItemValueStd attItemValue : timeBuckets) {
            List<ExConfigEntry> configEntries = getExConfigByPunchCard(attItemValue, context);
            log.debug("ExRoundEvaluator_configEntries_{}",configEntries.size());
            List<AttItemValue> entryRes = Lists.newArrayListWithExpectedSize(configEntries.size());
            for (ExConfigEntry configEntry : configEntries) {
                ExDealTypeEnum deal = configEntry.getDealType();
                if (ExDealTypeEnum.DEAL_TYPE_B == deal) {
                    ladderProcess(configEntry,attItemValue, entryRes,chainDate,attItemSpecData,shiftSpec,diffAttItemId);
                } else if (ExDealTypeEnum.DEAL_TYPE_A == deal) {
                    noLadderProcess(configEntry,attItemValue, entryRes,chainDate,attItemSpecData,shiftSpec,diffAttItemId);
                } else {
                    ExConfig config = (ExConfig) attItemValue.getMatchedRule();
                    throw new WtesBizException(new ErrorCode("002", MessageFormat.format(
                            ResManager.loadKDString("编码:{0}的异常配置的异常处理方式配置异常。", "ExRoundEvaluator_1", "wtc-wtes-business", new Object[0]), config.getNumber())));
                }
            }

            // When no entry matched or every entry was filtered out, the input value is carried
            // over through ExCalHelper.changeToAttItemValue, so each input yields at least one
            // result.
            if (CollectionUtils.isEmpty(entryRes)) {
                log.debug("ExRoundEvaluator_not_matchCard_{}",chainDate);
                entryRes.add(ExCalHelper.changeToAttItemValue(attItemValue));
            }
            res.addAll(entryRes);

        }
        return res;
    }

    //获取对应的打卡情况的配置
    private List<ExConfigEntry>  getExConfigByPunchCard(AttItemValueStd attItemValue, TieContextStd context){
        // A config marked for all punch-card states returns every entry. Otherwise an entry is
        // kept when the string form of its punch-card value equals the instance's ex_punchCard
        // label; a missing label matches nothing, which leads to the fallback in resCal.
        ExConfig config = (ExConfig) attItemValue.getMatchedRule();
        if(config.isAllPunchCard()){
            return config.getEntryList();
        }
        LabelSet<ILabel> extraLabels = attItemValue.getAttItemInstance().getExtraLabels();
        String punchCard = extraLabels.getValue("ex_punchCard");

        return config.getEntryList().stream().filter(entry ->
        entry.getPunchCard().toString().equals(punchCard)).collect(Collectors.toList());
    }


    //非阶梯处理
    private void noLadderProcess(ExConfigEntry configEntry,AttItemValueStd attItemValue,List<AttItemValue> res,
                                 LocalDate chainDate,AttItemSpecData attItemSpecData,ShiftSpec shiftSpec,Long diffAttItemId){
        // The travel/vacation condition is checked before the threshold; if either fails, nothing
        // is written for this entry.
        if (!checkBack(configEntry, attItemValue)) {
            log.debug("ExRoundEvaluator_checkBack_不满足");
            return;
        }
        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();
        //符合计算才进行计算
        if (judgeValue(seconds, configEntry, chainDate)) {
            BigDecimal day = attItemValue.getAttItemInstance().getDay();
            Long roundRuleId = configEntry.getRoundRule();
             // With no round rule (null or 0), every result item gets the original seconds and day
             // unchanged, and no difference item is written.
             if(null == roundRuleId || roundRuleId == 0){
                 exportRes(configEntry,attItemValue,res,chainDate,attItemSpecData,seconds,day);
                 return;
             }

                Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(tieContext);
                // If the id has no wrapper, roundWrapper is null and is passed on as such to
                // RoundRuleService.
                RoundWrapper roundWrapper = roundWrapperMap.get(roundRuleId);
                List<Long> resultAttItems = configEntry.getResultAttItems();

                // Rounding runs per result item because it depends on that item's spec; the day
                // value is then derived again from the rounded seconds using the chain-date shift
                // spec.
                for (Long attItemId : resultAttItems) {
                    AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
                    BigDecimal roundSeconds = RoundRuleService.roundValue(roundWrapper, seconds, attitemSpec, ContextUtil.getShiftSpec(tieContext));
                    day = shiftSpec.secondsToDays(roundSeconds);

                    exportRes(configEntry,attitemSpec,attItemValue,res,roundSeconds,day);

                    //回写差异项目
                    if (null != diffAttItemId && 0 != diffAttItemId && seconds.compareTo(roundSeconds) != 0) {
                        // This sits inside the loop, so with several result items a difference
                        // item is written once per item. Example: 3803 seconds rounded to 3600
                        // writes a difference of 203 seconds.
                        AttItemSpec diffAttItem = attItemSpecData.getByBidAndDate(diffAttItemId, chainDate);
                        exportDiffAttItem(configEntry,attItemValue, res, diffAttItem, seconds, roundSeconds,shiftSpec);
                    }
                }


        }
    }

    /**
     * Only > and >= are supported, with the entry's threshold in seconds on the right-hand side.
     * Example: 600 seconds against a threshold of 600 passes with >= but not with >. Any other
     * operator, including null, throws with the chain date.
     */
    private boolean judgeValue(BigDecimal seconds,ExConfigEntry configEntry,LocalDate chainDate){
        if (">".equals(configEntry.getAre())) {
            return seconds.compareTo(configEntry.getCulValueSecond()) > 0;
        } else if (">=".equals(configEntry.getAre())) {
            return seconds.compareTo(configEntry.getCulValueSecond()) >= 0;
        } else {
            throw new WtesBizException(new ErrorCode("003", MessageFormat.format(
                    ResManager.loadKDString("计算日:{0}的异常配置的异常处理条件关系配置异常。", "ExRoundEvaluator_5", "wtc-wtes-business", new Object[0]), chainDate)));
        }
    }

    //回写异常时长,指定异常类型
    private void exportResRoundRule(ExConfigEntry configEntry, AttItemValueStd attItemValue, List<AttItemValue> res,
                                    LocalDate chainDate,AttItemSpecData attItemSpecData
    ) {
        // Used by the ladder path with deal method A. resValue starts at zero and day at the
        // input's day, so when the entry has no round rule each result item is written with zero
        // seconds and the original day.
        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();
        BigDecimal resValue = BigDecimal.ZERO;
        BigDecimal day = attItemValue.getAttItemInstance().getDay();
        List<Long> resultAttItems = configEntry.getResultAttItems();
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(tieContext);
        for (Long attItemId : resultAttItems) {
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
            // A round-rule id with no wrapper in the map keeps the raw seconds; when a wrapper
            // exists, the value is rounded for this item's spec. Days are recomputed from the
            // result using the shiftSpec field, not a parameter.
            if (configEntry.getRoundRule() != null ) {
                RoundWrapper roundWrapper = roundWrapperMap.get(configEntry.getRoundRule());
                resValue = roundWrapper == null? seconds : RoundRuleService.roundValue(roundWrapper, seconds, attitemSpec, ContextUtil.getShiftSpec(tieContext));
                day = shiftSpec.secondsToDays(resValue);
            }
            AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null,  day, resValue, null);
            // Source labels, such as ex_punchCard, are copied so each result keeps the tags of the
            // value it came from.
            itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
            AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
            res.add(newAttItemValue);
        }
    }

    //回写异常时长,指定异常类型
    private void exportRes(ExConfigEntry configEntry, AttItemValueStd attItemValue, List<AttItemValue> res,
                           LocalDate chainDate,AttItemSpecData attItemSpecData,BigDecimal seconds,BigDecimal day) {
        // Writes the same seconds and day to each configured result item, one result per item,
        // with the source instance's labels copied.
        List<Long> resultAttItems = configEntry.getResultAttItems();
        for (Long attItemId : resultAttItems) {
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
            AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null, day, seconds, null);
            itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
            AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
            res.add(newAttItemValue);
        }
    }

    /**
     * Single-item variant used after rounding, where seconds and day can differ from item to item.
     */
    private void exportRes(ExConfigEntry configEntry,AttItemSpec attitemSpec, AttItemValueStd attItemValue, List<AttItemValue> res,BigDecimal seconds,BigDecimal day){
        AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null, day, seconds, null);
        itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
        AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
        res.add(newAttItemValue);
    }



    private void exportDiffAttItem(ExConfigEntry configEntry, AttItemValueStd attItemValue,
                                   List<AttItemValue> res, AttItemSpec attItemSpec, BigDecimal seconds, BigDecimal roundSeconds,ShiftSpec shiftSpec) {
        // The difference is positive when the original exceeds the written value. Days are
        // computed from its magnitude and then given the same sign: 3600 written for 3803 gives
        // +203 seconds, while 4200 gives -397 seconds with negative days.
        BigDecimal diffSeconds = seconds.subtract(roundSeconds);
        BigDecimal day = shiftSpec.secondsToDays(diffSeconds.abs());
        if (diffSeconds.compareTo(BigDecimal.ZERO) < 0) {
            day = day.multiply(new BigDecimal("-1"));
        }
        AttItemInstance diffItem = new AttItemInstance(attItemSpec, null, day, diffSeconds, null);
        // The ex_no_export label sets the difference item apart from the normal results.
        diffItem.getExtraLabels().add(Label.of("ex_no_export", Boolean.TRUE.toString()));
        AttItemValue resAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, diffItem);
        res.add(resAttItemValue);
    }

    private void ladderProcess(ExConfigEntry configEntry,AttItemValueStd attItemValue,List<AttItemValue> res,
                               LocalDate chainDate,AttItemSpecData attItemSpecData, ShiftSpec shiftSpec,Long diffAttItemId){
        // Same travel/vacation gate as the non-ladder path, followed by the range check in
        // ruleCheck.
        if (!checkBack(configEntry, attItemValue)) {
            log.debug("ExRoundEvaluator_checkBack_不满足");
            return;
        }
        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();
        // 秒,下同
    if(!ruleCheck(configEntry, seconds)){
        log.debug("ExRoundEvaluator_ruleCheck_不满足");
        return;
    }
    // 根据异常处理方式：方式一、按取整规则回写，方式二、直接回写指定值
         if (ExDealMethodEnum.DEAL_TYPE_A == ExDealMethodEnum.getByCode(configEntry.getDealMethod())) {
         // Method A rounds per item through exportResRoundRule; no difference item is written on
         // this branch.
         exportResRoundRule(configEntry,attItemValue,res,chainDate,attItemSpecData);
     } else if (ExDealMethodEnum.DEAL_TYPE_B == ExDealMethodEnum.getByCode(configEntry.getDealMethod())) {
             BigDecimal appointSeconds;
             BigDecimal day;
         // Method B writes a fixed value. A day unit keeps the configured days and converts them
         // to seconds with the shift spec; any other unit is converted to seconds first, and the
         // days are derived from that.
         if(DurationUnitEnum.UNIT_DAY == configEntry.getAppointUnit()){
             appointSeconds = shiftSpec.daysToSecondDecimal(configEntry.getTimeValue());
             day = configEntry.getTimeValue();
         }else{
             appointSeconds = DurationUnitEnum.changeValueToSecond(configEntry.getAppointUnit().getCode(),configEntry.getTimeValue());
             day = shiftSpec.secondsToDays(appointSeconds);
         }
         exportRes(configEntry,attItemValue,res,chainDate,attItemSpecData,appointSeconds,day);
         //回写差异项目
         if (null != diffAttItemId && 0 != diffAttItemId && seconds.compareTo(appointSeconds) != 0) {
             // A difference item is written once for this entry when the fixed value differs from
             // the actual seconds.
             AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(diffAttItemId, chainDate);
             exportDiffAttItem(configEntry,attItemValue, res, attitemSpec,seconds,appointSeconds,shiftSpec);
         }

     } else{
         // A deal method code that getByCode maps to neither A nor B stops the calculation.
         throw new WtesBizException(new ErrorCode("002", ResManager.loadKDString("异常阶梯式时长处理方式配置不合格。", "ExRoundEvaluator_2", "wtc-wtes-business", new Object[0])));
    }
}

    /**
     * Builds a text expression from the seconds and both bounds and evaluates it with ParserUtil,
     * passing no variables. Example: 300 seconds with > 180, && and < 420 gives the text 300 > 180
     * && 300 < 420. Any exception from the parser is rethrown as EX_001.
     */
    private Boolean ruleCheck(ExConfigEntry entry, BigDecimal seconds) {
        // 对逻辑关系规则进行字符串拼接，例如3803 > 180 && 3803 < 420，需根据编辑填写的页面的元素，编辑合理的字符串，才可以通过parser解析
        StringBuilder sub = new StringBuilder();
        sub.append(seconds).append(' ').append(entry.getAre()).append(' ').append(entry.getCulValueSecond()).append(' ')
                .append(entry.getLogic()).append(' ').append(seconds).append(' ').append(entry.getBre())
                .append(' ').append(entry.getMaxValueSecond()).append(' ');
        try {
            if (log.isDebugEnabled()) {
                log.debug("ExRoundEvaluator_规则判断_{}", sub.toString());
            }
            return new ParserUtil().calculate(sub.toString(), null);
        } catch (Exception e) {
            throw new KDBizException(new ErrorCode("EX_001", ResManager.loadKDString("异常计算规则解析异常。", "ExRoundEvaluator_3", "wtc-wtes-business", new Object[0])), e);
        }
    }

    /**
     * Applies the entry's back-set condition to the travel and vacation bill states of the value's
     * first TimeBucketStd parent. No condition means the entry always passes; a value without such
     * a parent throws EX_003.
     */
    private boolean checkBack(ExConfigEntry configEntry, AttItemValueStd attItemValue) {
        RuleConditionInfo backSetCondition = configEntry.getBackSetCondition();
        if (backSetCondition == null){
            return true;
        }
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();

        Optional<TimeBucketStd> timeBucketStd = attItemValue.parentDataNodes().stream().filter(TimeBucketStd.class::isInstance).map(TimeBucketStd.class::cast).findFirst();
        if (!timeBucketStd.isPresent()){
            throw  new KDBizException(new ErrorCode("EX_003", ResManager.loadKDString("异常转换计算时{0}、休假标识获取异常。", "ExRoundEvaluator_4", "wtc-wtes-business",
                    new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()})),attItemValue);
        }
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);
        param.put("businesstravel",timeBucketStd.get().getTravelBillState());
        param.put("vacation", timeBucketStd.get().getAbsenceBillState());
        // The condition service judges a map of rows, so a single row under a freshly generated id
        // is enough here.
        dataMap.put(ID.genLongId(), param);
        JudgeResult judge = JudgeConditionService.judge(dataMap, backSetCondition);
        log.debug("ExRoundEvaluator_场景设置休假和出差,匹配结果 {}", judge);
        return judge.isMatched();
    }

}
