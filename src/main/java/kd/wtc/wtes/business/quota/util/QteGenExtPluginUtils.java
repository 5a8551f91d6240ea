/*
 * Runs the quota extension plugin after a quota generation step and writes what the plugin returns
 * back into attendance item values and quota line details. afterDoEvalua reads the line details
 * for the current file, quota type and cycle index from the LINE-scope context. It turns each
 * matched detail into a QuotaDetail through the caller's converter and wraps them in an
 * AfterQteGenQTEvent. It then calls the plugin hook chosen by the step name. Afterwards updateVale
 * copies flagged edits back onto existing details, and doNewDetail builds details and item values
 * for event entries that match no existing detail. In the carry-down step, carryDownStep creates
 * or overwrites carry, settlement, expiry, departure and business-area items and updates the line
 * detail's carry fields; the caller's value list is changed in place.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.sdk.wtc.wtes.business.qte.executor.AfterQteGenQTEvent;
import kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

import org.apache.commons.lang3.StringUtils;

/**
 * 更新生成扩展插件的值
 */
public class QteGenExtPluginUtils {

    /**
     * Used only for the two debug dumps of the item values, one before and one after the plugin
     * runs.
     */
    private static final Log log = WTCLogFactory.getLog(QteGenExtPluginUtils.class);
    /**
     * Key of a LINE-scope map that is given to every plugin event; it is created on first use and
     * then reused, so data a plugin puts there is still there for later steps on the same line.
     */
    private static final String BUSINESS_KEY = "businessCache";
    /**
     * Written into genConditionStr of line details built here from plugin-added quota details, so
     * they can be told apart from details generated by rules.
     */
    private static final String CUS_ADD_TAG = "custom";

    /**
     * The stepName picks both the plugin hook and the fields that are written back, and biFunction
     * turns a line detail and a change start date into the QuotaDetail the plugin edits. Values
     * created for plugin-added details or carry results are appended to quotaAttItemValues, and
     * zero carry entries may be removed from it. The calc rule must match the context's quota
     * type, or a business error is thrown.
     */
    public static void afterDoEvalua(QuotaContextStd context, List<QuotaAttItemValue> quotaAttItemValues,
                                     String stepName, BiFunction<QTLineDetail, Date, QuotaDetail> biFunction) {

        // Empty input stops here in every step but carry-down, because the plugin can still report
        // carry values when no carry items exist yet, and carryDownStep then creates them.
        if (CollectionUtils.isEmpty(quotaAttItemValues) && !"carrydown".equals(stepName)) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("QteGenExtPluginUtils.afterDoEvalua  quotaAttItemValues = {},stepName = {}", JSON.toJSONString(quotaAttItemValues), stepName);
        }
        //文件内容
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        // 当前生成的文件
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        //获取本次操作的额度明细
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(),
                context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex());
        // The key joins the file bid, quota type, cycle setting and cycle index, so only the
        // details of the current cycle period are read; the cast takes the LINE variable to be a
        // List<QTLineDetail>.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);

        // If no details were produced for this period, no hook fires and nothing is written back
        // or created.
        if (CollectionUtils.isEmpty(qtDetails)) {
            return;
        }

        // All init params and the QT_EXT_PARAM entry are passed to the event as they are, so the
        // plugin can read the run's parameters and its own extension data.
        Map<String, Object> initParams = context.getInitParams();
        Object initDataExt = initParams.get("QT_EXT_PARAM");
        // 用于存放和执行内核给入的额度属性变动明细
        List<QuotaDetail> quotaDetails = new ArrayList<>(quotaAttItemValues.size());
        // 结转换期间只关注结转的属性，存放执行内核给入
        List<QuotaAttItemValue> needDoAttItemValues = new ArrayList<>(quotaAttItemValues.size());
        // In carry-down only the four carry kinds that isCarryAttItem accepts take part. Every
        // other step works on all the values it receives.
        if ("carrydown".equals(stepName)) {
            // 结转
            needDoAttItemValues = quotaAttItemValues.stream().filter(qt -> isCarryAttItem(qt.getAttItemInstance())).collect(Collectors.toList());
        } else {
            needDoAttItemValues = quotaAttItemValues;
        }
        // 以防同一额度多次生成
        Set<Long> qtLineDetailIds = new HashSet<>();
        // attitem value根据明细进行分组，
        Map<Long, List<QuotaAttItemValue>> detailMap = needDoAttItemValues.stream()
                .collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQtDetailId()));

        // 记录分配或分配中调整的额度明细
        Set<QTLineDetail> qtLineDetails = new HashSet<>();

        // Keyed by attendance file version id. If several details share one version, the rule of
        // the last value matched for that version is kept.
        Map<Long, Object> matchRuleMap = new HashMap<>();
        // Each value is paired with the detail whose bid equals its qtDetailId. qtLineDetailIds
        // stops a second value of the same detail from adding a second QuotaDetail. Example: a
        // standard value and an enjoyment value both for detail 7 give one QuotaDetail for 7,
        // built with the first value's change start date.
        needDoAttItemValues.forEach(dt -> {
            QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
            if (CollectionUtils.isEmpty(qtDetails) || qtLineDetailIds.contains(attItemInstance.getQtDetailId())) {
                return;
            }
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                    matchRuleMap.put(qtLineDetail.getAttFileVid(), dt.getMatchedRule());
                    // The date given to the converter is the change start of the first value met
                    // for this detail.
                    QuotaDetail quotaDetail = biFunction.apply(qtLineDetail, attItemInstance.getChangeSatrt());
                    qtLineDetailIds.add(attItemInstance.getQtDetailId());
                    qtLineDetails.add(qtLineDetail);
                    quotaDetails.add(quotaDetail);
                }
            });
        });

        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();
        // The map is created only when absent and stored back in LINE scope, so each step of the
        // same line passes the same instance to its plugin.
        Map<String, Object> map = (Map<String, Object>) context.getVariable(BUSINESS_KEY, VScope.LINE);
        if (map == null) {
            map = new HashMap<>();
            context.setVariable(BUSINESS_KEY, map, VScope.LINE);
        }
        // The event's quota details list is the list the plugin may edit or extend; the write-back
        // and new-detail code below read that same list back through param.getQuotaDetails().
        AfterQteGenQTEvent param = new AfterQteGenQTEvent(attPersonId, chainDate, matchRuleMap,
                attFileModel.getBid(), quotaDetails, initDataExt, initParams, map);

        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initParams.get("QT_EXT_PLUGIN");
        // The proxy is looked up in the holder by the plugin interface's class name.
        WTCPluginProxy<QteGenQTExtPlugin> instance = (WTCPluginProxy) pluginHolder.getPlugin(QteGenQTExtPlugin.class.getName());

        // The plugin must run before the write-back below, since updateVale and doNewDetail apply
        // whatever the hook left in the event's detail list.
        invokeReplace(instance, param, stepName);

        if (log.isDebugEnabled()) {
            log.debug("after QteGenQTExtPlugin  quotaAttItemValues = {},stepName = {}", JSON.toJSONString(quotaAttItemValues), stepName);
        }
        // Skipped when the input list was empty (carry-down with nothing to update), since there
        // are no existing values to change; details the plugin added are still handled below.
        if (CollectionUtils.isNotEmpty(quotaAttItemValues)) {
            updateVale(stepName, detailMap, param, qtLineDetails, context, quotaAttItemValues);
        }

        // 获取定额规则用于规则内容的封装
        QTRule qtRule = getMatchRule(context, attFileModel.getId());
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        // The calc rule is the first whose generation config, at the chain date, has the context's
        // quota type; a missing match aborts with a localized business error.
        QTCalRule qtCalRule = getQTCalRule(qtCalRules, context, chainDate);
        if (qtCalRule == null) {
            throw new KDBizException(
                    ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                            "QTStandardDurationEvaluator_1", "wtc-wtes-business", new Object[0]));
        }

        // The config version at the chain date is used. The entry found for the first detail's bid
        // serves as the template for every detail the plugin added.
        QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(chainDate);
        QTGenConfigEntry qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(qtDetails.get(0).getBid());
        // Values for plugin-added details go into the caller's own list, so the caller sees them
        // without a return value.
        quotaAttItemValues.addAll(doNewDetail(stepName, param, qtLineDetails, context, qtCalRule, qtGenConfigEntry, qtGenConfig));
    }

    /**
     * Walks the rules in list order and returns the first whose config version at endDate has the
     * context's quota type id; a null or empty list, or no match, gives null.
     */
    private static QTCalRule getQTCalRule(List<QTCalRule> qtCalRules, QuotaContextStd contextStd, LocalDate endDate) {
        if (CollectionUtils.isEmpty(qtCalRules)) {
            return null;
        }
        for (QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = (QTGenConfig) (qtCalRule.getGenConfig().getVersionByDate(endDate));
            if (contextStd.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
                return qtCalRule;
            }

        }
        return null;
    }

    /**
     * Each of the eight known step names invokes exactly one hook. An empty or unknown step
     * invokes none, so the event's details stay as they were built.
     */
    private static void invokeReplace(WTCPluginProxy<QteGenQTExtPlugin> instance, AfterQteGenQTEvent param, String
            stepName) {
        if (StringUtils.isEmpty(stepName)) {
            return;
        }
        switch (stepName) {
            case "standardgen":
                instance.invokeReplace(plugin -> plugin.afterStandardGen(param));
                break;
            case "usegen":
                instance.invokeReplace(plugin -> plugin.afterUseGen(param));
                break;
            case "in_out":
                instance.invokeReplace(plugin -> plugin.afterInOutGen(param));
                break;
            case "standardql":
                instance.invokeReplace(plugin -> plugin.afterQualificationGen(param));
                break;
            case "useql":
                instance.invokeReplace(plugin -> plugin.afterUseQlGen(param));
                break;
            case "over":
                instance.invokeReplace(plugin -> plugin.afterOverdrawGen(param));
                break;
            case "overql":
                instance.invokeReplace(plugin -> plugin.afterOverdrawQlGen(param));
                break;
            case "carrydown":
                instance.invokeReplace(plugin -> plugin.afterCarryDwonQlGen(param));
                break;
            default:
                break;
        }
    }

    /**
     * For each QuotaDetail in the event, finds the detail from this run with the same id. Entries
     * with no such detail are left for doNewDetail, and entries whose isModify is false are
     * skipped, so only flagged edits change anything.
     */
    private static void updateVale(String stepName, Map<Long, List<QuotaAttItemValue>> detailMap,
                                   AfterQteGenQTEvent param,
                                   Set<QTLineDetail> qtLineDetails, QuotaContextStd contextStd, List<QuotaAttItemValue> quotaAttItemValues) {
        if (StringUtils.isEmpty(stepName)) {
            return;
        }
        List<QuotaDetail> qtDetails = param.getQuotaDetails();
        // Grouped by bid over a set of details; only the first detail of each group is handed on
        // below.
        Map<Long, List<QTLineDetail>> qtLineDetailMap = qtLineDetails.stream().collect(Collectors.groupingBy
                (QTLineDetail::getBid));
        qtDetails.forEach(detail -> {
            Long id = detail.getId();
            List<QTLineDetail> qTLineDetailList = qtLineDetailMap.get(id);
            if (CollectionUtils.isEmpty(qTLineDetailList)) {
                return;
            }
            boolean isModify = detail.isModify();
            if (!isModify) {
                return;
            }
            // These are the values grouped by qtDetailId before the plugin ran. In carry-down they
            // hold only the carry kinds, because the grouping was built from the filtered list.
            List<QuotaAttItemValue> attItemValues = detailMap.get(id);
            updateOnePropValue(stepName, attItemValues, detail, qTLineDetailList.get(0), contextStd, quotaAttItemValues);
        });
    }

    /**
     * Each step copies only the fields that step owns, onto both the matched item instances and
     * the line detail, so the item values and the detail agree after the plugin's edit.
     */
    private static void updateOnePropValue(String stepName, List<QuotaAttItemValue> attItemValues, QuotaDetail
            detail, QTLineDetail qtLineDetail, QuotaContextStd contextStd, List<QuotaAttItemValue> quotaAttItemValues) {
        switch (stepName) {
            // Generation step: the item value becomes the generated value, and the generation
            // period is copied as well.
            case "standardgen":
                attItemValues.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getGenValue());
                    attItemInstance.setGenStartDate(detail.getGenStartDate());
                    attItemInstance.setGenEndDate(detail.getGenEndDate());
                });
                qtLineDetail.setGenValue(detail.getGenValue());
                qtLineDetail.setGenStartDate(detail.getGenStartDate());
                qtLineDetail.setGenEndDate(detail.getGenEndDate());
                break;
            // Use step: only the use period and description change; item values keep their
            // amounts.
            case "usegen":
                attItemValues.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setUseStartDate(detail.getUseStartDate());
                    attItemInstance.setUseEndDate(detail.getUseEndDate());
                });
                qtLineDetail.setUseStartDate(detail.getUseStartDate());
                qtLineDetail.setUseEndDate(detail.getUseEndDate());
                break;
            // These three steps share one rule: only DURATION_ENJOYMENT items take the owned
            // value, while the line detail's owned value is always updated.
            case "in_out":
            case "standardql":
            case "useql":
                List<QuotaAttItemValue> enjoys = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                        .DURATION_ENJOYMENT == attItemValue.getAttItemInstance().getQuotaAttItemType()).collect
                        (Collectors.toList());
                enjoys.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getOwnValue());
                });
                qtLineDetail.setOwnValue(detail.getOwnValue());
                break;
            // Overdraw steps: OVERDRAW_STANDARD items take the owned overdraw value, and
            // OVERDRAW_AVAILABLE items take the value that can still be overdrawn.
            case "over":
            case "overql":
                List<QuotaAttItemValue> enjoyOvers = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                        .OVERDRAW_STANDARD == attItemValue.getAttItemInstance().getQuotaAttItemType()).collect
                        (Collectors.toList());
                enjoyOvers.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getOwnOdValue());
                });
                List<QuotaAttItemValue> overs = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                        .OVERDRAW_AVAILABLE == attItemValue.getAttItemInstance().getQuotaAttItemType()).collect
                        (Collectors.toList());
                overs.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(detail.getCanBeOdValue());
                });
                qtLineDetail.setOwnOdValue(detail.getOwnOdValue());
                qtLineDetail.setCanBeOdValue(detail.getCanBeOdValue());
                break;
            // An existing carry value is needed to supply the matched rule; with none, nothing is
            // created or changed in this branch.
            case "carrydown":
                if (CollectionUtils.isNotEmpty(attItemValues)) {
                    QTCalRule qtCalRule = (QTCalRule) attItemValues.get(0).getMatchedRule();
                    // carryDownStep also appends its new values to attItemValues, which is why the
                    // filter below sees freshly created carry and departure items.
                    quotaAttItemValues.addAll(carryDownStep(qtCalRule, attItemValues, detail, qtLineDetail, contextStd));
                    List<QuotaAttItemValue> carryDwonItemValues = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                            .CARRYDOWN_DURATION == attItemValue.getAttItemInstance().getQuotaAttItemType() ||
                            QuotaAttItemType.QUIT_DEPART == attItemValue.getAttItemInstance().getQuotaAttItemType())
                            .collect(Collectors.toList());
                    // Removes zero-valued carry and departure entries from the caller's list,
                    // walking in order, but never more than size minus one, so at least one
                    // remains. Example: values 0, 5, 0 give two removals and 5 stays; values 0, 0,
                    // 0 remove the first two and keep the last.
                    if (carryDwonItemValues.size() > 1) {
                        List<QuotaAttItemValue> delItmes = Lists.newArrayListWithExpectedSize(carryDwonItemValues.size());
                        for (int index = 0; index < carryDwonItemValues.size(); index++) {
                            QuotaAttItemValue attItemValue = carryDwonItemValues.get(index);
                            int size = carryDwonItemValues.size();
                            // size does not change inside the loop, because the filtered list
                            // itself is never modified.
                            if (BigDecimal.ZERO.compareTo(attItemValue.getAttItemInstance().getItemValue()) == 0 && delItmes.size() < (size - 1)) {
                                delItmes.add(attItemValue);
                            }
                        }
                        quotaAttItemValues.removeAll(delItmes);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles five outcomes: carry duration, settlement, expiry, departure and carry to business
     * area. If no item of a kind exists and the plugin's value is non-null and nonzero, it builds
     * one. Otherwise it overwrites the existing items of that kind with the value. The line
     * detail's carried value, vest type, settlement flag, depart value and invalid value are set
     * along the way. Only the newly built values are returned; they are also appended to
     * attItemValues.
     */
    private static List<QuotaAttItemValue> carryDownStep(QTCalRule qtCalRule, List<QuotaAttItemValue> attItemValues,
                                                         QuotaDetail detail, QTLineDetail qtLineDetail, QuotaContextStd contextStd) {

        List<QuotaAttItemInstance> carryAttItemInstances = Lists.newArrayListWithCapacity(16);
        List<QuotaAttItemValue> updateAddAttItemInstances = Lists.newArrayListWithCapacity(16);
        BigDecimal carryDwonValue = detail.getCarryDownedValue();
        BigDecimal settlementValue = detail.getSettlementValue();
        // A null invalid value is treated as zero, so the expiry block below always runs and
        // setInvalidValue never receives null.
        BigDecimal invalidValue = detail.getInvalidValue() == null ? BigDecimal.ZERO : detail.getInvalidValue();
        BigDecimal departCarryValue = detail.getDepartCarryValue();
        BigDecimal carryToBusinessValue = detail.getCarryToBusinessValue();
        // 获取规则里的额度定义，用于创建对应的额度属性
        getMatchRule(contextStd, qtLineDetail.getAttFileVid());
        QTCarryDown carryDown = (QTCarryDown) (qtCalRule.getCarryDown().getVersionByDate(contextStd.getChainDate()));
        // 获取时长人员属性的时间单位
        final AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // The unit of the departure item sets the unit for default items: if its unit is day, the
        // day default is used; any other unit falls back to the hour default.
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(carryDown.getDepartCarryDown().getDepartAttItem(),
                contextStd.getChainDate());
        QTUnitEnum qtUnitEnum = AttitemUnitEnum.DAY == AttitemUnitEnum.of(attItemSpec.getUnit()) ? QTUnitEnum.DAY :
                QTUnitEnum.HOUR;
        //结转
        List<QuotaAttItemValue> carryDwonItemValues = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                .CARRYDOWN_DURATION == attItemValue.getAttItemInstance().getQuotaAttItemType()
                && !VestTypeEnum.BUSINESS_AREA.getCode().equals(attItemValue.getAttItemInstance().getVestType()))
                .collect(Collectors.toList());
        // Plain carry items exclude those with business-area vest type. Example: a carry value of
        // 3 with no such item builds a new item worth 3; a value of 0 or null builds nothing.
        if (CollectionUtils.isEmpty(carryDwonItemValues)
                && carryDwonValue != null
                && BigDecimal.ZERO.compareTo(carryDwonValue) != 0) {
            // A configured carry item of 0 means none is set, so the default item for the unit is
            // used.
            Long carryItem = carryDown.getCdDuration() == 0 ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) : carryDown.getCdDuration();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, carryDwonValue,
                    QuotaAttItemType.CARRYDOWN_DURATION, carryItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            // The use window comes from the carry config and the new instance. An end date before
            // the start date aborts with the file's number in the message.
            Map<String, Date> useDateMap = QuotaContextUtil.getCdUseDate(carryDown, quotaAttItemInstance);
            Date useStartDate = useDateMap.get("start");
            Date useEndDate = useDateMap.get("end");
            if (useEndDate.before(useStartDate)) {
                AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
                throw new KDBizException(String.format(
                        ResManager.loadKDString("%1$s定额结转配置中开始时间应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额结转配置”。",
                                "QTCarryOverEvaluator_1", "wtc-wtes-business", new Object[0]),
                        attFileModel.getNumber()));
            }
            quotaAttItemInstance.setUseStartDate(useStartDate);
            quotaAttItemInstance.setUseEndDate(useEndDate);
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            // Existing plain carry items take the carry value; a null value writes zero.
            carryDwonItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                BigDecimal cdValue = carryDwonValue == null ? BigDecimal.ZERO : carryDwonValue;
                attItemInstance.setItemValue(cdValue);
            });
        }

        // 出现自动生成的结转属性和手工创建属性情况，设置这两种结转属性之一，且原明细添加结转值的情况下，同步结转值到明细上
        if (carryDwonValue != null && BigDecimal.ZERO.compareTo(carryDwonValue) != 0) {
            // Plain carry clears the vest type. The departure and business-area blocks below
            // overwrite the carried value and vest type when their values are nonzero, so business
            // area beats departure, which beats plain carry. Example: carry 2 and depart 5 leave a
            // carried value of 5 with DEPART vest type.
            qtLineDetail.setCarryDownedValue(carryDwonValue);
            qtLineDetail.setVestType("");
        }
        //结算
        List<QuotaAttItemValue> settleItemValues = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                .QUIT_SETTLEMENT == attItemValue.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());
        // A new settlement item gets SETTLEMENT vest type, and the line detail is flagged as
        // settled with the same vest type.
        if (CollectionUtils.isEmpty(settleItemValues) && settlementValue != null
                && BigDecimal.ZERO.compareTo(settlementValue) != 0
        ) {

            // The settlement item comes straight from the config, with no default fallback.
            Long slmentItem = carryDown.getSlmentAttItem();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, settlementValue,
                    QuotaAttItemType.QUIT_SETTLEMENT, slmentItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            quotaAttItemInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
            qtLineDetail.setSettlement(Boolean.TRUE);
            qtLineDetail.setVestType(VestTypeEnum.SETTLEMENT.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            settleItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                // Unlike the other kinds, the settlement value is written without turning null
                // into zero.
                attItemInstance.setItemValue(settlementValue);
            });
        }
        // 不管是否有结转失效都需要设置失效额度值
        //失效
        if (invalidValue != null) {
            // A new expiry item is built only when none exists and the value is nonzero; existing
            // expiry items are always overwritten, even with zero.
            List<QuotaAttItemValue> invalidItemValues = attItemValues.stream().filter(attItemValue ->
                    QuotaAttItemType.CARRYDOWN_EXPIRE == attItemValue.getAttItemInstance().getQuotaAttItemType())
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(invalidItemValues)
                    && BigDecimal.ZERO.compareTo(invalidValue) != 0) {

                // The item chosen falls back step by step: the configured expired-duration item,
                // then the unit's default item, then the settlement item if the default is also 0.
                long carryItem = carryDown.getPassDurationAttItem() == 0 ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) :
                        carryDown.getPassDurationAttItem();
                carryItem = carryItem == 0 ? carryDown.getSlmentAttItem() : carryItem;
                QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, invalidValue,
                        QuotaAttItemType.CARRYDOWN_EXPIRE, carryItem, qtLineDetail.getAttFileBoId(), qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                carryAttItemInstances.add(quotaAttItemInstance);
            } else {
                invalidItemValues.forEach(attItemValue -> {
                    QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                    attItemInstance.setDesc(detail.getDesc());
                    attItemInstance.setItemValue(invalidValue);
                });
            }
        }
        //离开离职
        List<QuotaAttItemValue> departItemValues = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                .QUIT_DEPART == attItemValue.getAttItemInstance().getQuotaAttItemType()).collect(Collectors.toList());
        // A new departure item gets its vest day from the carry config, cut to midnight, and
        // DEPART vest type.
        if (CollectionUtils.isEmpty(departItemValues) && departCarryValue != null
                && BigDecimal.ZERO.compareTo(departCarryValue) != 0) {
            Long departItem = carryDown.getDepartCarryDown().getDepartAttItem();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, departCarryValue,
                    QuotaAttItemType.QUIT_DEPART, departItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            Date day = QuotaContextUtil.getDepartVestDay(carryDown, contextStd);
            quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(day));
            quotaAttItemInstance.setVestType(VestTypeEnum.DEPART.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            departItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                BigDecimal depValue = departCarryValue == null ? BigDecimal.ZERO : departCarryValue;
                attItemInstance.setItemValue(depValue);
            });
        }
        // A nonzero departure value replaces the carried value and vest type set by plain carry
        // and also records the depart value.
        if (departCarryValue != null && BigDecimal.ZERO.compareTo(departCarryValue) != 0) {
            qtLineDetail.setCarryDownedValue(departCarryValue);
            qtLineDetail.setDepartValue(departCarryValue);
            qtLineDetail.setVestType(VestTypeEnum.DEPART.getCode());
        }
        //结转到业务领域
        List<QuotaAttItemValue> businessItemValues = attItemValues.stream().filter(attItemValue -> QuotaAttItemType
                .CARRYDOWN_DURATION == attItemValue.getAttItemInstance().getQuotaAttItemType()
                && VestTypeEnum.BUSINESS_AREA.getCode().equals(attItemValue.getAttItemInstance().getVestType()))
                .collect(Collectors.toList());
        // Business-area items are CARRYDOWN_DURATION items marked with BUSINESS_AREA vest type,
        // which is how they differ from plain carry items.
        if (CollectionUtils.isEmpty(businessItemValues) && carryToBusinessValue != null
                && BigDecimal.ZERO.compareTo(carryToBusinessValue) != 0) {
            Long carryItem = carryDown.getCdDuration() == 0 ? QuotaContextUtil.getQTDefaultItem(qtUnitEnum) : carryDown.getCdDuration();
            QuotaAttItemInstance quotaAttItemInstance = buildNewAttitem(detail, contextStd, carryToBusinessValue,
                    QuotaAttItemType.CARRYDOWN_DURATION, carryItem, qtLineDetail.getAttFileBoId(),
                    qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
            // The vest day is derived from the line detail's use end date and the carry config.
            Date vestDay = QuotaContextUtil.getBusinessVestDay(qtLineDetail.getUseEndDate(), carryDown);
            quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(vestDay));
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            carryAttItemInstances.add(quotaAttItemInstance);
        } else {
            businessItemValues.forEach(attItemValue -> {
                QuotaAttItemInstance attItemInstance = attItemValue.getAttItemInstance();
                attItemInstance.setDesc(detail.getDesc());
                BigDecimal busValue = carryToBusinessValue == null ? BigDecimal.ZERO : carryToBusinessValue;
                attItemInstance.setItemValue(busValue);
            });
        }
        // Applied last, so a nonzero business-area value wins over departure and plain carry on
        // the line detail.
        if (carryToBusinessValue != null && BigDecimal.ZERO.compareTo(carryToBusinessValue) != 0) {
            qtLineDetail.setCarryDownedValue(carryToBusinessValue);
            qtLineDetail.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
        }

        // When all three carry values are null or zero, the carried value is set to zero, so no
        // earlier amount survives.
        if (carryValueisZero(carryDwonValue, carryToBusinessValue, departCarryValue)) {
            qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
        }
        qtLineDetail.setInvalidValue(invalidValue);

        // Each new instance is wrapped with the carry-down config id and the "wtp_qtcarrydown"
        // type as its evaluation rule.
        if (CollectionUtils.isNotEmpty(carryAttItemInstances)) {
            for (QuotaAttItemInstance quotaAttItemInstance : carryAttItemInstances) {
                QuotaAttItemValue quotaAttItemValue = bulidItemValue(qtCalRule, carryDown.getId(),
                        "wtp_qtcarrydown", quotaAttItemInstance);
                attItemValues.add(quotaAttItemValue);
                updateAddAttItemInstances.add(quotaAttItemValue);
            }
        }
        return updateAddAttItemInstances;

    }

    /**
     * True only when every argument is null or numerically zero; compareTo treats 0.00 and 0 as
     * equal.
     */
    private static boolean carryValueisZero(BigDecimal carryDwonValue, BigDecimal carryToBusinessValue,
                                            BigDecimal departCarryValue) {
        return (carryDwonValue == null || BigDecimal.ZERO.compareTo(carryDwonValue) == 0)
                && (carryToBusinessValue == null || BigDecimal.ZERO.compareTo(carryToBusinessValue) == 0)
                && (departCarryValue == null || BigDecimal.ZERO.compareTo(departCarryValue) == 0);
    }

    /**
     * The four kinds that take part in the carry-down step: carry duration, departure, expiry and
     * settlement.
     */
    private static boolean isCarryAttItem(QuotaAttItemInstance quotaAttItemInstance) {
        return QuotaAttItemType.CARRYDOWN_DURATION == quotaAttItemInstance.getQuotaAttItemType() ||
                QuotaAttItemType.QUIT_DEPART == quotaAttItemInstance.getQuotaAttItemType() ||
                QuotaAttItemType.CARRYDOWN_EXPIRE == quotaAttItemInstance.getQuotaAttItemType() ||
                QuotaAttItemType.QUIT_SETTLEMENT == quotaAttItemInstance.getQuotaAttItemType();

    }

    /**
     * Returns whatever QTRule is stored in LINE scope under the prefix plus the id, or null when
     * nothing is stored there.
     */
    private static QTRule getMatchRule(QuotaContextStd context, Long attFielVid) {
        String ruleKey = "matchRuleLineVar" + attFielVid;
        return (QTRule) context.getVariable(ruleKey, VScope.LINE);
    }

    /**
     * The item spec is read by item id at the chain date, and the unit is taken from that spec.
     * Type, cycle and period come from the quota detail, and both generation and use periods are
     * copied. The original end day is set to the chain date, and the assign date comes from the
     * context's cycle.
     */
    private static QuotaAttItemInstance buildNewAttitem(QuotaDetail detail, QuotaContextStd context,
                                                        BigDecimal attItemVale, QuotaAttItemType itemType, Long attItemId,
                                                        Long attFileBoid, Long attFileVId, Long qtDetailId) {

        final AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC",
                AttItemSpecData.class);
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, context.getChainDate());
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtDetailId, attItemSpec, attItemVale,
                AttitemUnitEnum.of(attItemSpec.getUnit()), itemType, QuotaDetailType.of(detail.getSource()),
                Long.valueOf(detail.getQtTypeId()), Long.valueOf(detail.getpCycleId()), detail.getPeriodNum(),
                context.getCircleRestVo().getAssignDate());
        quotaAttItemInstance.setGenStartDate(detail.getGenStartDate());
        quotaAttItemInstance.setGenEndDate(detail.getGenEndDate());
        quotaAttItemInstance.setUseStartDate(detail.getUseStartDate());
        quotaAttItemInstance.setUseEndDate(detail.getUseEndDate());
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileBoId(attFileBoid);
        quotaAttItemInstance.setAttFileVId(attFileVId);
        return quotaAttItemInstance;
    }

    /**
     * Binds the instance to the matched calc rule and to an evaluation rule built from the given
     * id and type key.
     */
    private static QuotaAttItemValue bulidItemValue(QTCalRule qtCalRule, Long evaluationRuleId,
                                                    String evaluationRuleType, QuotaAttItemInstance quotaAttItemInstance) {
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).
                matchedRule(qtCalRule).evaluationRule(EvaluationRuleModel.of(evaluationRuleId, evaluationRuleType)).build();
        return quotaSdtAttItemValue;

    }

    /**
     * Builds line details and item values for event entries that match no detail from this run. An
     * id that is null or 0 gets a fresh id, so such an entry is always new. Each new detail gets
     * STANDARD and DURATION_ENJOYMENT items, overdraw items when its owned overdraw value is
     * nonzero and an overdraw config exists, and in carry-down also carry items and a place in the
     * runtime pool.
     */
    private static List<QuotaAttItemValue> doNewDetail(String step, AfterQteGenQTEvent param,
                                                       Set<QTLineDetail> qtLineDetails, QuotaContextStd contextStd, QTCalRule qtCalRule,
                                                       QTGenConfigEntry entry, QTGenConfig genConfig) {

        List<QuotaAttItemValue> attItemValues = Lists.newArrayListWithExpectedSize(16);
        // New details are appended to this list; if it is empty, nothing is created, even for
        // plugin-added entries.
        List<QTLineDetail> lineqtDetails = QuotaContextUtil.getLineDetail(contextStd);
        if (CollectionUtils.isEmpty(lineqtDetails)) {
            return attItemValues;
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // The runtime for the file's bid is used only to store the details created during
        // carry-down.
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) contextStd.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileModel.getBid());
        List<QuotaDetail> qtDetails = param.getQuotaDetails();
        List<QTLineDetail> needSaveDetails = Lists.newArrayListWithExpectedSize(16);
        Map<Long, List<QTLineDetail>> qtLineDetailMap = qtLineDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getBid));
        qtDetails.forEach(detail -> {
            Long id = detail.getId();
            if (id == null || id == 0) {
                // A generated id cannot be in the map of existing details, so the entry always
                // takes the new-detail branch below.
                id = IDService.get().genLongId();
            }
            List<QTLineDetail> qTLineDetailList = qtLineDetailMap.get(id);
            if (CollectionUtils.isEmpty(qTLineDetailList)) {
                QTLineDetail qtLineDetail = new QTLineDetail();
                qtLineDetail.setId(id);
                qtLineDetail.setAttFileVid(detail.getAttFileVid());
                qtLineDetail.setAttFileBoId(param.getAttFileBid());
                qtLineDetail.setOrgId(detail.getOrgId());
                qtLineDetail.setSource(detail.getSource());
                qtLineDetail.setQtTypeId(detail.getQtTypeId());
                qtLineDetail.setpCycleId(detail.getpCycleId());
                qtLineDetail.setPeriodNum(detail.getPeriodNum());
                qtLineDetail.setUseEndDate(detail.getUseEndDate());
                qtLineDetail.setUseStartDate(detail.getUseStartDate());
                qtLineDetail.setGenStartDate(detail.getGenStartDate());
                qtLineDetail.setGenEndDate(detail.getGenEndDate());
                qtLineDetail.setGenValue(detail.getGenValue());
                qtLineDetail.setOwnValue(detail.getOwnValue());
                qtLineDetail.setUsableValue(detail.getUsableValue());
                qtLineDetail.setOwnOdValue(detail.getOwnOdValue());
                qtLineDetail.setCanBeOdValue(detail.getCanBeOdValue());
                qtLineDetail.setGenConditionStr(CUS_ADD_TAG);
                lineqtDetails.add(qtLineDetail);
                // The template entry is registered under the new detail's bid, so later lookups
                // for this detail find the same generation entry.
                genConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), entry);

                //  生成额度、生效需要 根据 标准值，拥有值，
                // 新增属性  其他需要更新的属性在 each之后进行更新
                QuotaAttItemInstance starItem = buildNewAttitem(detail, contextStd, detail.getGenValue(),
                        QuotaAttItemType.STANDARD, entry.getResultAttItem(), qtLineDetail.getAttFileBoId(),
                        qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                QuotaAttItemValue starAttItemValue = bulidItemValue(qtCalRule, genConfig.getId(),
                        "wtp_qtgenconfig", starItem);
                // The standard item's evaluation rule is replaced by the cycle setting
                // ("wtbd_cycset"), while the enjoyment item below keeps the generation config.
                starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
                attItemValues.add(starAttItemValue);
                QuotaAttItemInstance enjoyItem = buildNewAttitem(detail, contextStd, detail.getOwnValue(),
                        QuotaAttItemType.DURATION_ENJOYMENT, entry.getEnjoyAttItem(), qtLineDetail.getAttFileBoId(),
                        qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                QuotaAttItemValue enjoyAttItemValue = bulidItemValue(qtCalRule, genConfig.getId(),
                        "wtp_qtgenconfig", enjoyItem);
                attItemValues.add(enjoyAttItemValue);
                //透支额度不为0则需要设置透支和可透支
                if (detail.getOwnOdValue() != null && BigDecimal.ZERO.compareTo(detail.getOwnOdValue()) != 0
                        && qtCalRule.getOverDraw() != null && qtCalRule.getOverDraw()
                        .getVersionByDate(contextStd.getChainDate()) != null) {
                    // Reached only when the owned overdraw value is non-null and nonzero and the
                    // overdraw config has a version at the chain date; the overdraw items
                    // reference that version.
                    QTOverDraw qtOverDraw = (QTOverDraw) qtCalRule.getOverDraw()
                            .getVersionByDate(contextStd.getChainDate());
                    QuotaAttItemInstance overItem = buildNewAttitem(detail, contextStd, detail.getOwnOdValue(),
                            QuotaAttItemType.OVERDRAW_STANDARD, qtOverDraw.getOriOverAttItem(),
                            qtLineDetail.getAttFileBoId(), qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                    QuotaAttItemValue overAttItemValue = bulidItemValue(qtCalRule, qtOverDraw.getId(),
                            "wtp_qtoverdraw", overItem);
                    attItemValues.add(overAttItemValue);
                    // 如果有可透支额度，也需要生成 可透支额度属性(算上已经透支的值)
                    if (detail.getCanBeOdValue() != null && BigDecimal.ZERO.compareTo(detail.getCanBeOdValue()) != 0) {
                        // The available-overdraw item is built only when its own value is nonzero
                        // as well.
                        QuotaAttItemInstance canBeOdItem = buildNewAttitem(detail, contextStd,
                                detail.getCanBeOdValue(),
                                QuotaAttItemType.OVERDRAW_AVAILABLE, qtOverDraw.getCanOdValue(),
                                qtLineDetail.getAttFileBoId(), qtLineDetail.getAttFileVid(), qtLineDetail.getBid());
                        QuotaAttItemValue canBeOdAttItemValue = bulidItemValue(qtCalRule, qtOverDraw.getId(),
                                "wtp_qtoverdraw", canBeOdItem);
                        attItemValues.add(canBeOdAttItemValue);
                    }
                }
                // In carry-down, the new detail is queued for saving, and carryDownStep gets an
                // empty list, so every nonzero carry outcome builds a fresh item.
                if ("carrydown".equals(step)) {
                    needSaveDetails.add(qtLineDetail);
                    attItemValues.addAll(carryDownStep(qtCalRule, new ArrayList<>(), detail, qtLineDetail, contextStd));
                }
            }
        });
        if (CollectionUtils.isNotEmpty(needSaveDetails)) {
            // Only details created during carry-down are added to the runtime pool and marked
            // dirty; details created in other steps are only appended to the line detail list.
            qtRuntime.plusPoolAndMarkDirty(needSaveDetails);
        }
        return attItemValues;
    }


}
