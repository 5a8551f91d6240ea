/*
 * Converts standard quota durations into enjoyed durations. Each duration is scaled by an entry
 * proration factor, then by a departure proration factor, and is rounded when a conversion applied
 * and the generation type allows it. doEvaluate computes each rule's factors once and caches them
 * in two maps keyed by "in_" or "out_" plus the rule id. getQtInConvert picks period-based,
 * day-based or month-based entry proration, while QTDepartUtils supplies the departure factor.
 * Each result is returned together with an unwrapped copy of its source node. The final value is
 * also written into the line-scoped detail records, and both results pass through extension
 * plugins before returning.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailInOut;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTInConvert;
import kd.wtc.wtes.business.model.rlqt.QTInConvertEntry;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTDepartUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds no per-call state in fields, so the conversion caches live only inside a single doEvaluate
 * call.
 */
public class QTOnAndOffDutyEvaluator implements QuotaEvaluatorStd {

    /**
     * Decimal places kept by every division in this class, always with HALF_UP rounding.
     */
    private static final int SACLE = 6;

    /**
     * These prefixes keep the entry and departure entries for the same rule id apart inside the
     * shared cache maps.
     */
    private static final String IN_PRE_KEY = "in_";
    private static final String OUT_PRE_KEY = "out_";

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Uses the nodes produced by the previous executor in the chain.
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // An empty input ends this step with a warning-level exclusion instead of an exception.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    ResManager.loadKDString("没有享有时长生成。",
                    "QTOnAndOffDutyEvaluator_0", "wtc-wtes-business", new Object[]{})));
        }
        context.getChainDate();
        List<QuotaAttItemValueStd> quotaAttStds =
                dataNodes.stream().map(QuotaAttItemValueStd.class::cast)
                        .collect(Collectors.toList());
        // Only leaf nodes of STANDARD type are converted; nodes filtered out here do not appear in
        // the returned result.
        List<QuotaAttItemValueStd> durationItems = quotaAttStds.stream().filter(
                qt -> qt.isLeaf() && QuotaAttItemType.STANDARD == qt.getAttItemInstance()
                        .getQuotaAttItemType()).collect(Collectors.toList());
        // Input that holds only non-standard or non-leaf nodes gives an info-level exclusion.
        if (CollectionUtils.isEmpty(durationItems)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有标准时长生成。",
                            "QTOnAndOffDutyEvaluator_2", "wtc-wtes-business", new Object[]{})));
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // Holds per-detail and per-rule flags that can switch off departure conversion for an
        // item.
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        // Factor per prefixed rule key; it is filled only when a conversion config exists for that
        // key.
        Map<String, BigDecimal> convertMap = new HashMap<>();
        // Whether the conversion applies for a prefixed rule key; after the lookups below, it
        // holds an entry for both keys of every rule seen.
        Map<String, Boolean> isConvertMap = new HashMap<>();
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(durationItems.size());
        durationItems.forEach(dt -> {
            // A node without a matched rule aborts the whole evaluation, not just this item.
            QTCalRule qtCalRule = (QTCalRule) dt.getMatchedRule();
            if (qtCalRule == null) {
                throw new KDBizException(ResManager.loadKDString("没有规则。",
                        "QTOnAndOffDutyEvaluator_1", "wtc-wtes-business", new Object[]{}));
            }
            QTInConvert qtInConvert = qtCalRule.getInconVersion();
            QTTurnOverConvert qtTurnOverConvet = qtCalRule.getTurnOverConversion();
            QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
            // The generation config version is chosen by the item's org end day.
            QTGenConfig genConfig = (QTGenConfig) qtCalRule.getGenConfig()
                    .getVersionByDate(dt.getAttItemInstance().getOrgEndDay());
            QTGenConfigEntry qtGenConfigEntry =
                    genConfig.getQtGenCfEntryByDetail(attItemInstance.getQtDetailId());
            // Rounding is considered only for the fixed generation type.
            boolean roundTag = QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum();
            BigDecimal itemValue = attItemInstance.getItemValue();
            // Built from the unconverted value; the converted value is stored into it near the end
            // of this loop.
            QuotaAttItemValue tmpAttItemValue =
                    buildQuotaAttItemValue(dt, itemValue, qtGenConfigEntry, attItemSpecData, context.getChainDate());
            // 1. 入职折算
            String inKey = IN_PRE_KEY + qtCalRule.getId();
            // getQtInConvert always records a flag for this key, so it runs only once per rule
            // even when many items share that rule.
            if (!isConvertMap.containsKey(inKey)) {
                getQtInConvert(qtInConvert, qtCalRule, context, convertMap, isConvertMap, attFileModel);
            }
            BigDecimal finalFactor = convertMap.get(inKey);
            // The factor is null when the rule has no entry conversion config; in that case the
            // flag is false and the value is left unchanged.
            if (isConvertMap.get(inKey) && finalFactor != null) {
                itemValue = itemValue.multiply(finalFactor);
                // For ALL_PERIOD with a positive convert factor, an extra multiplier applies:
                // value 10, period factor 0.5 and convert factor 1.2 give 6.
                if (BigDecimal.ZERO.compareTo(qtInConvert.getConvertFactor()) < 0
                        && QTConvertTypeEnum.ALL_PERIOD == qtInConvert.getConvertType()) {
                    itemValue = itemValue.multiply(qtInConvert.getConvertFactor());
                }
                tmpAttItemValue.setEvaluationRule(
                        EvaluationRuleModel.of(qtInConvert.getId(), "wtp_qtinconversion"));
            }
            // 2. 离职折算
            String outKey = OUT_PRE_KEY + qtCalRule.getId();
            if (!isConvertMap.containsKey(outKey)) {
                // The unboxing of isConvertMap.get(outKey) below depends on this call leaving an
                // entry for outKey.
                QTDepartUtils.getQTThurnOverConvert(qtCalRule, context, qtTurnOverConvet, convertMap, isConvertMap);
            }
            BigDecimal finalThurnFactor = convertMap.get(outKey);
            boolean dpConvert = false;
            // A flag set for the detail id takes precedence over a flag set for the rule key; a
            // true flag skips departure conversion for this item.
            if (qtDetailAdjustTable.getDetailConvertById() != null
                    && qtDetailAdjustTable.getDetailConvertById().get(attItemInstance.getQtDetailId()) != null) {
                dpConvert = qtDetailAdjustTable.getDetailConvertById().get(attItemInstance.getQtDetailId()).booleanValue();
            } else {
                // Falls back to the composite key from getRuleKey when there is no flag for the
                // detail id.
                String ruleKey = getRuleKey(attItemInstance);
                if (qtDetailAdjustTable.getDetailConvertByRule() != null) {
                    Boolean convertTag = qtDetailAdjustTable.getDetailConvertByRule().get(ruleKey);
                    dpConvert = convertTag != null ? convertTag.booleanValue() : false;
                }
            }
            // The departure factor applies only when conversion is flagged, a factor exists and
            // the adjust table does not suppress it.
            if (isConvertMap.get(outKey) && finalThurnFactor != null && !dpConvert) {
                itemValue = itemValue.multiply(finalThurnFactor);
                // The extra multiplier is skipped when the departure method is CONVERT_LEAVE_DAY
                // or the multiplier is not positive.
                if (BigDecimal.ZERO.compareTo(qtTurnOverConvet.getSafActor()) < 0
                        && QTConvertMethodEnum.CONVERT_LEAVE_DAY != qtTurnOverConvet.getConvertMethod()) {
                    itemValue = itemValue.multiply(qtTurnOverConvet.getSafActor());
                }
                tmpAttItemValue.setEvaluationRule(
                        EvaluationRuleModel.of(qtTurnOverConvet.getId(), "wtp_qtturnoverconver"));
            }
            //最后需要进行舍入
            if (roundTag && (isConvertMap.get(inKey) || isConvertMap.get(outKey))
                && qtGenConfigEntry.getRoundRule() != 0L) {
                // Rounds only when the fixed generation type is in use, at least one conversion
                // was flagged and the entry has a non-zero round rule.
                itemValue = QuotaContextUtil.roundValue(context, qtGenConfigEntry.getRoundRule(), itemValue);
                tmpAttItemValue.setEvaluationRule(
                        EvaluationRuleModel.of(qtGenConfigEntry.getRoundRule(), "wtbd_roundrule")
                );
            }
            // Stores the final converted value on the enjoyed-duration instance built earlier.
            tmpAttItemValue.getAttItemInstance().setItemValue(itemValue);
            // An unwrapped copy of the source node goes out with the converted value, keeping the
            // same rule and pointing back to the source as its parent.
            QuotaAttItemValue starQuotaItemValue = dt.unwrapAndCopy();
            starQuotaItemValue.setMatchedRule(dt.getMatchedRule());
            starQuotaItemValue.setParentDataNodes(Collections.singletonList(dt));
            avAttItemValues.add(tmpAttItemValue);
            avAttItemValues.add(starQuotaItemValue);
            // Key of the line-scoped detail list for this file, quota type, period circle and
            // period number.
            String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), attItemInstance.getQttypeId(),
                    attItemInstance.getPeriodcircleId(),attItemInstance.getPeriodNum());
            List<QTLineDetail> qtDetails = context.getVariable(key, VScope.LINE);
            if (!CollectionUtils.isEmpty(qtDetails)) {
                for (QTLineDetail qtLineDetail : qtDetails) {
                    // Only the detail whose bid equals the item's detail id receives the final
                    // value and the suppression flag.
                    if (qtLineDetail.getBid() == attItemInstance.getQtDetailId().longValue()) {
                        qtLineDetail.setOwnValue(itemValue);
                        qtLineDetail.setDpConvert(dpConvert);
                    }
                }
            }
        });
        // Plugins receive both results of every item, tagged "in_out", together with
        // buildQuotaDetail as the factory for detail objects.
        QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues, "in_out",
                QTOnAndOffDutyEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(avAttItemValues);
    }

    /**
     * Computes the entry factor for one rule and stores it under the "in_" key. The flag is set to
     * true only when the join date falls inside the evaluated window.
     */
    private void getQtInConvert(QTInConvert qtInConvert, QTCalRule qtCalRule, QuotaContextStd context,
                                Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap, AttFileModel attFileModel) {
        Date endDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        Date startDay = QuotaContextUtil.getBoStartDay(context);
        // The window start is clamped so it is never earlier than the cycle start.
        startDay = startDay.compareTo(startDate) >= 0 ? startDay : startDate;
        // The window ends at the chain date, not at the cycle end.
        Date endDay = WTCDateUtils.toDate(context.getChainDate());
        Boolean inConvertTag = false;
        String key = IN_PRE_KEY + qtCalRule.getId();
        // Without an entry conversion config, only a false flag is stored and no factor.
        if (qtInConvert != null) {
            BigDecimal factor = BigDecimal.ONE;
            Date inConvertDate = QuotaContextUtil.getJoinDate(context);
            // A missing join date aborts the evaluation once a conversion config exists.
            if (inConvertDate == null) {
               throw new KDBizException(ResManager.loadKDString("没有入职日期。",
                        "QTOnAndOffDutyEvaluator_4", "wtc-wtes-business", new Object[]{}));
            }
            Calendar inCalendar = Calendar.getInstance();
            inCalendar.setTime(inConvertDate);
            // A join date outside the window stores factor 1 with a false flag, so doEvaluate
            // applies no entry conversion.
            if (inConvertDate.compareTo(endDay) <= 0 &&
                    inConvertDate.compareTo(startDay) >= 0) {
                //按考勤期间折算
                if (QTConvertMethodEnum.CONVERT_OTHER_DAY == qtInConvert.getConvertMethod()) {
                    // Period-based conversion needs the attendance periods of this file; an empty
                    // list aborts with a configuration message.
                    AttPeriodTable attPeriodTable = (AttPeriodTable) context.getInitParam("ATT_PERIOD");
                    List<AttPeriodModel> attPeriods = attPeriodTable.getAttPeriodList(attFileModel.getBid());
                    if (CollectionUtils.isEmpty(attPeriods)) {
                        throw new KDBizException(ResManager.loadKDString("“入职折算”类型为按考勤期间折算，考勤档案下未配置“考勤期间”，请前往“考勤档案”执行“考勤期间”的配置。",
                                "QTOnAndOffDutyEvaluator_5", "wtc-wtes-business", new Object[]{}));
                    }
                    // Keeps the periods that overlap the cycle, ordered by their start date.
                    List<AttPeriodModel> needAttPeriods = attPeriods.stream().filter(attPeriod ->
                            attPeriod.getEndDate().compareTo(startDate) >= 0 &&
                                    attPeriod.getStartDate().compareTo(endDate) <= 0)
                            .sorted(Comparator.comparing(AttPeriodModel::getStartDate))
                            .collect(Collectors.toList());
                    // When no period overlaps the cycle, the factor stays 1 but the flag is still
                    // set to true.
                    if (!CollectionUtils.isEmpty(needAttPeriods)) {
                        QTConvertTypeEnum qtConvertTypeEnum = qtInConvert.getConvertType();
                        int periodMonth = needAttPeriods.size();
                        Date finalInConvertDate = inConvertDate;
                        // Periods that end before the join date count as lost: twelve periods with
                        // the join in the fourth gives three lost.
                        List<AttPeriodModel> bfInAttPeriods = needAttPeriods.stream().filter(attPeriod ->
                                        attPeriod.getEndDate().before(finalInConvertDate))
                                .collect(Collectors.toList());
                        int inCverMonth = bfInAttPeriods.size();
                        factor = getMonthAndPeriodFactor(qtConvertTypeEnum, inCalendar, periodMonth, inCverMonth, qtInConvert);
                    }
                } else {
                    // Every method other than the period-based one is prorated over the cycle's
                    // own start and end dates.
                    factor = getInConvertFactor(qtInConvert, inConvertDate, startDate, endDate);
                }
                inConvertTag = true;
            }
            convertMap.put(key, factor);
        }
        isConvertMap.put(key, inConvertTag);
    }

    private QuotaAttItemValue buildQuotaAttItemValue(QuotaAttItemValueStd dt, BigDecimal itemValue,
            QTGenConfigEntry qtGenConfigEntry, AttItemSpecData attItemSpecData, LocalDate localDate) {
        QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
        // The spec, and so the unit, comes from the entry's enjoy attendance item as of the chain
        // date.
        AttItemSpec attItemSpec =
                attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), localDate);
        Date genStartDate = attItemInstance.getGenStartDate();
        Date genEndDate = attItemInstance.getGenEndDate();
        Date useEndDate = attItemInstance.getUseEndDate();
        Date useStartDate = attItemInstance.getUseStartDate();
        // The new instance keeps the detail id, source, quota type and period identity of the
        // original, but its type is DURATION_ENJOYMENT.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(
                attItemInstance.getQtDetailId(), attItemSpec, itemValue,
                AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT,
                attItemInstance.getSource(), attItemInstance.getQttypeId(),
                attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion());
        quotaAttItemInstance.setGenEndDate(genEndDate);
        quotaAttItemInstance.setGenStartDate(genStartDate);
        quotaAttItemInstance.setUseEndDate(useEndDate);
        quotaAttItemInstance.setUseStartDate(useStartDate);
        quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
        quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // Links the new value back to the source node as its parent.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                .appendParentDataNode(dt)
                .attItemInstance(quotaAttItemInstance)
                .build();
        attItemValue.setMatchedRule(dt.getMatchedRule());
        return attItemValue;
    }

    /**
     * 获取入职折算系数
     *
     * @param qtInConvert 入职折算插件配置
     * @param inConvertDate 入职日期
     * @param startDate 周期开始时间
     * @param endDate 周期结束时间
     * @return 折算系数
     */
    private BigDecimal getInConvertFactor(QTInConvert qtInConvert, Date inConvertDate, Date startDate, Date endDate) {
        // A convert method not handled below returns null, which makes doEvaluate skip the entry
        // multiplication even though the flag is true.
        BigDecimal factor = null;
        switch (qtInConvert.getConvertMethod()) {
            //全部折算
            case CONVERT_ALL:
                factor = BigDecimal.ONE;
                break;
            //按工作天折算
            case CONVERT_LAST_WORK_DAY:
                // Ratio of the days from the join date to the cycle end over the days in the
                // cycle, each plus one; differences of 29 and 364 give 30/365 = 0.082192.
                BigDecimal betweenDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(inConvertDate, endDate) + 1);
                BigDecimal periodDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, endDate) + 1);
                factor = betweenDay.divide(periodDay, SACLE, RoundingMode.HALF_UP);
                break;
            //按自然月折算
            case CONVERT_LEAVE_DAY:
                QTConvertTypeEnum qtConvertTypeEnum = qtInConvert.getConvertType();
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                Calendar inCoverCalendar = Calendar.getInstance();
                inCoverCalendar.setTime(inConvertDate);
                // Counts calendar months across year boundaries; a twelve-month cycle with a join
                // in its fourth month gives periodMonth 12 and inCverMonth 3.
                int periodYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                int periodMonth = periodYear * 12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH) + 1;
                int inCverYear = inCoverCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                int inCverMonth = inCverYear * 12 + inCoverCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
                factor = getMonthAndPeriodFactor(qtConvertTypeEnum, inCoverCalendar, periodMonth, inCverMonth, qtInConvert);
                break;
        }
        return factor;
    }

    /**
     * 获取包含月、周期的入职折算系数
     */
    private BigDecimal getMonthAndPeriodFactor(QTConvertTypeEnum qtConvertTypeEnum, Calendar inCoverCalendar, int periodMonth, int inCverMonth, QTInConvert qtInConvert) {
        // Returns null when the type is not ALL_PERIOD and there are no day-range entries.
        BigDecimal factor = null;
        // Whole months or periods before the join are removed: (12 - 3) / 12 = 0.750000.
        if (QTConvertTypeEnum.ALL_PERIOD == qtConvertTypeEnum) {
            factor = BigDecimal.valueOf(periodMonth - inCverMonth)
                    .divide(BigDecimal.valueOf(periodMonth), SACLE, RoundingMode.HALF_UP);
        } else {
            // Otherwise the joining month or period also counts as lost, and the retained share
            // for it comes from the day-of-month range entries.
            List<QTInConvertEntry> qtInConvertEntries = qtInConvert.getInConvertEntries();
            BigDecimal losePerop = BigDecimal.ZERO;
            if (!CollectionUtils.isEmpty(qtInConvertEntries)) {
                // Ranges are ordered numerically by end day, so the first range containing the
                // join day wins.
                qtInConvertEntries = qtInConvertEntries.stream()
                        .sorted(Comparator.comparing(qt -> Integer.valueOf(qt.getEndDate())))
                        .collect(Collectors.toList());
                // Day of month of the join date, matched against the inclusive start and end days
                // of each range.
                int incverDay = inCoverCalendar.get(Calendar.DAY_OF_MONTH);
                for (QTInConvertEntry qtInConvertEntry: qtInConvertEntries) {
                    if (Integer.valueOf(qtInConvertEntry.getStartDate()).compareTo(incverDay) <= 0 &&
                            Integer.valueOf(qtInConvertEntry.getEndDate()).compareTo(incverDay) >= 0) {
                        // A negative proportion counts as zero; otherwise the percentage is
                        // divided by 100, so 50 becomes 0.500000.
                        losePerop = qtInConvertEntry.getProportion().compareTo(BigDecimal.ZERO) < 0 ?
                                BigDecimal.ZERO : qtInConvertEntry.getProportion().divide(BigDecimal.valueOf(100), SACLE, RoundingMode.HALF_UP);
                        break;
                    }
                }
                // With 12 months, 3 before the join and a retained share of 0.5: (12 - 4 + 0.5) /
                // 12 = 0.708333. With no matching range, the share is 0.
                factor = BigDecimal.valueOf(periodMonth - (inCverMonth + 1))
                        .add(losePerop)
                        .divide(BigDecimal.valueOf(periodMonth), SACLE, RoundingMode.HALF_UP);
                return factor;
            }
        }
        return factor;
    }

    /**
     * Copies the line detail's identity, dates and values into an in/out quota detail stamped with
     * the given change date.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailInOut detailStandardGen = new QuotaDetailInOut(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(),
                qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
                qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(), changeDate);
        return detailStandardGen;
    }

    /**
     * Builds the key used to look up the per-rule suppression flag: file bo id, quota type, period
     * circle and period number joined by underscores.
     */
    private String getRuleKey(QuotaAttItemInstance attItemInstance) {
        String crossDayStr = "";
        if (attItemInstance.getChangeEnd() != null) {
            crossDayStr = WTCDateUtils.date2Str(attItemInstance.getChangeEnd(), "yyyy.MM.dd");
        }
        String key = attItemInstance.getAttFileBoId() + "_" + attItemInstance.getQttypeId() + "_"
                + attItemInstance.getPeriodcircleId() + "_" + attItemInstance.getPeriodNum();
        // The change end date, formatted as yyyy.MM.dd, is appended only when it is present.
        key = StringUtils.isEmpty(crossDayStr) ? key : key + "_" + crossDayStr;
        return key;
    }
}
