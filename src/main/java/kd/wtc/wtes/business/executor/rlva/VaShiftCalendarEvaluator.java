/*
 * Turns leave time buckets handed over by the previous executor into leave attendance item values,
 * measured either against the shift or against calendar days. Both doEvaluate overloads return an
 * INFO exclusion when there is nothing to work on; otherwise dealShiftCalendar finds each bucket's
 * leave bill and calls calBillTimes. calBillTimes picks the matched rule, the base-set version for
 * the chain date and the shift spec for the bucket's shift date. It then takes either the raw
 * bucket seconds, the shift-based value (calcShiftBillTime, calcShiftHalf) or the calendar value
 * (calcCalendarTime). Half-day values are scaled by getStandardHalfSeconds, which splits the shift
 * sessions at the shift middle point.
 */
package kd.wtc.wtes.business.executor.rlva;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 将休假时间对的时长按班次/日历天转换为休假时长
 */
public class VaShiftCalendarEvaluator implements TieEvaluatorStd {

    /**
     * Shared logger; these methods log only at debug level for tracing and at warn level for
     * skipped or failing lookups.
     */
    private final static Log LOG = LogFactory.getLog(VaShiftCalendarEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // The size logged is that of all raw buckets in the context; VaCalHelper.checkEmpty
        // decides whether any leave work exists before the previous step's nodes are read.
        LOG.debug("进入休假班次/日历天转换计算逻辑{}", context.getRawTimeBuckets().size());
        if (VaCalHelper.checkEmpty(context)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        // Continues with the nodes produced by the previous executor in the chain rather than with
        // the raw buckets.
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // An empty node list ends the step as an exclusion, so dealShiftCalendar never runs on an
        // empty list.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
        LOG.debug("context.getVersion:{}", context.getVersion());
        // The result is success even when every bucket was skipped and the list is empty.
        List<TieDataNode> list = dealShiftCalendar(context, dataNodes);
        return TieDataResultStd.success(list);
    }

    /**
     * 计算休假时间对的值。
     */
    private List<TieDataNode> dealShiftCalendar(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Holds one AttItemValue per bucket whose leave bill was found; buckets without a bill add
        // nothing, so the result can be shorter than the input.
        List<TieDataNode> result = Lists.newArrayListWithExpectedSize(16);
        List<TimeBucketStd> rawTimeBuckets = RawTimeBucket.cast(dataNodes);
        // 获得对应的休假单数据
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        for (TimeBucketStd timeBucketStd : rawTimeBuckets) {
            // This id can be either a bill entry id or a detail entry id; getEntryDyn accepts
            // both.
            long entryId = timeBucketStd.getAttendanceBillTag().getVaBillEntryId();
            AttBillTimeBucket billTimeBucketById = attBillTimeBucketData.getBillTimeBucketById(entryId);
            DynamicObject vaBillDyn = billTimeBucketById.getVaBillDyn();
            // A missing bill object only skips this bucket, whereas a missing rule, base set or
            // entry later aborts the whole evaluation with an exception.
            if (vaBillDyn == null) {
                LOG.warn("[dealShiftCalendar]未获取到休假单，跳过步骤：{}", JSON.toJSONString(billTimeBucketById));
                continue;
            }
            AttItemValue tieDataNodes = calBillTimes(context, timeBucketStd, vaBillDyn, entryId);
            result.add(tieDataNodes);
        }
        return result;
    }

    /**
     * 根据配置，将休假时间对的时长，转成需要的休假时长
     */
    private AttItemValue calBillTimes(TieContextStd context, TimeBucketStd timeBucketStd, DynamicObject vaApplyDyn, long entryId) {
        // The rule must already have been attached to the bucket by an earlier matching step;
        // without it the evaluation stops with EX_VA_006.
        VaCalculateRule rule = timeBucketStd.getMatchedRule(VaCalculateRule.class);
        LocalDate chainDate = context.getChainDate();
        if (rule == null) {
            LOG.warn("未找到休假时间对对应的休假规则信息，chainDate:{}", chainDate);
            String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假规则信息，请联系管理员。", "VaShiftCalendarEvaluator_4", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(new ErrorCode("EX_VA_006", errorMsg), new Object[0]);
        }
        TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo = rule.getVaBaseSetPackageTimeSeqBo();
        // The base-set version is chosen by the chain date, not by the bucket's shift date; no
        // version for that date stops the evaluation with EX_VA_007.
        VaBaseSetPackage vaBaseSetVersion = vaBaseSetPackageTimeSeqBo.getVersionByDate(chainDate);
        if (vaBaseSetVersion == null) {
            LOG.warn("未找到休假时间对对应的休假基础配置信息，chainDate:{}, rule:{}", chainDate, rule.getNumber());
            String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假基础配置信息，请联系管理员。", "VaShiftCalendarEvaluator_5", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(new ErrorCode("EX_VA_007", errorMsg), new Object[0]);
        }
        // 计算类型，班次（A）/日历天
        String timeCalcType = vaBaseSetVersion.getTimeCalcType();
        // Throws EX_VA_005 when neither an entry nor a detail entry carries this id.
        DynamicObject entry = getEntryDyn(vaApplyDyn, entryId);
        // 按班次转换时长的考勤项目
        long attItemId = rule.getTimeByShiftItemId();

        // The shift date of the bucket can differ from the chain date, so the shift spec is looked
        // up by the bucket's own date.
        LocalDate shiftDate = timeBucketStd.getShiftDate();
        ShiftTableSingle currentShiftTable = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = currentShiftTable.getShiftSpec(shiftDate);
        // Priority of the three cases: an off-non-plan shift day wins over the calculation type,
        // then "A" selects shift conversion, and any other value, null included, falls to calendar
        // conversion.
        BigDecimal secondDecimal;
        // 非班次日为整日，则为整日，不考虑单据中是半天的情况
        if (shiftSpec.getOffNonPlan()) {
            secondDecimal = BigDecimal.valueOf(timeBucketStd.getDurationOfSecond());
        } else if (StringUtils.equals("A", timeCalcType)) {
            // 班次假
            secondDecimal = calcShiftBillTime(shiftDate, shiftSpec, entry, vaBaseSetVersion, timeBucketStd);
        } else {
            // 日历天
            secondDecimal = calcCalendarTime(shiftDate, shiftSpec, entry, vaBaseSetVersion, timeBucketStd);
        }
        // The item spec is resolved by item id and chain date; the converted seconds fill both
        // seconds fields, and the day count comes from shiftSpec.secondsToDays on the same value.
        AttItemValue attItemValue = AttItemValue.builder()
                .attItemInstance(new AttItemInstance(
                        ContextUtil.getAttItemSpecData(context).getByBidAndDate(attItemId, chainDate)
                        , secondDecimal
                        , shiftSpec.secondsToDays(secondDecimal)
                        , secondDecimal
                        , null))
                .evaluationRule(EvaluationRuleModel.of(rule.getId(), "wtp_varule"))
                .parentDataNodes(Lists.newArrayList(timeBucketStd))
                .matchedRule(rule)
                .build();
        return attItemValue;
    }

    /**
     * 班次，返回秒数
     */
    private BigDecimal calcShiftBillTime(LocalDate shiftDate
            , ShiftSpec shiftSpec
            , DynamicObject entry
            , VaBaseSetPackage vaBaseSet
            , TimeBucketStd timeBucketStd) {
        String specialVaType = entry.getString("specialvatype");
        // 整日
        boolean wholeDay = isWholeDay(entry, shiftDate);

        // Only the start method is checked here, but isWholeDay also returns false when the end
        // method is custom, so such a bill still reaches the raw-duration branch through wholeDay.
        boolean isCustom = StringUtils.equals(entry.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.CUSTOM.value);
        //哺乳假
        boolean isLactation = StringUtils.equals(specialVaType, "A");
        // Only partial days of bills that are neither lactation nor custom reach the else branch
        // and get half-day scaling.
        if (isLactation || isCustom || wholeDay) {
            //哺乳假、小时假、全天假，都是按时间对的实际时长
            int durationOfSecond = timeBucketStd.getDurationOfSecond();
            return BigDecimal.valueOf(durationOfSecond);
        } else {
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(entry.getDate("entryenddate"));
            // True only on the bill's last day when that day ends at HALF_UP; every other partial
            // day, such as a first day starting at HALF_DOWN, counts as the second half of the
            // shift.
            boolean isHalfUp = endLocalDate.equals(shiftDate)
                    && StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, entry.getString("entryendmethod"));
            return calcShiftHalf(shiftDate, timeBucketStd, shiftSpec, isHalfUp, vaBaseSet);
        }
    }

    /**
     * 计算半天休假时间
     */
    private BigDecimal calcShiftHalf(LocalDate shiftDate, TimeBucketStd timeBucketStd, ShiftSpec shiftSpec, boolean isHalfUp, VaBaseSetPackage vaBaseSet) {

        String halfDayType = vaBaseSet.getHalfDayType();
        // Half-day type "A" keeps the real bucket seconds; any other type scales them against the
        // standard half shift below.
        boolean halfTypeSplitTime = StringUtils.equals(halfDayType, "A");
        int durationOfSecond = timeBucketStd.getDurationOfSecond();
        if (halfTypeSplitTime) {
            return BigDecimal.valueOf(durationOfSecond);
        }
        // Whether overtime sessions count toward the half comes from the base set, so the same
        // rule is used when standard time is reduced below.
        long sessionSecond = getStandardHalfSeconds(shiftDate, shiftSpec, isHalfUp, vaBaseSet.isContainOverTime());
        // Zero means no working session lies on the requested side of the middle point; returning
        // zero also avoids dividing by zero.
        if (sessionSecond == 0) {
            return BigDecimal.ZERO;
        }
        // Standard time is cut by the overtime time when overtime is not included, which keeps it
        // consistent with sessionSecond.
        Integer standartTime = shiftSpec.getStandardTime();
        if (!vaBaseSet.isContainOverTime()) {
            standartTime = standartTime - shiftSpec.getOtTime();
        }
        LOG.debug("calcShiftHalf.shiftDate:{}, oTtime:{}, standartTime:{}, durationOfSecond:{}, standardHalfSeconds:{}",
                shiftDate, shiftSpec.getOtTime(), shiftSpec.getStandardTime(), durationOfSecond, sessionSecond);

        // Result = duration × standard / (2 × half). Example: standard 28800, afternoon sessions
        // 18000, bucket 18000 → 18000×28800/36000 = 14400, so a longer afternoon still counts as
        // exactly half the standard. The result has 10 decimal places, rounded HALF_UP.
        return BigDecimal.valueOf(durationOfSecond).multiply(BigDecimal.valueOf(standartTime))
                .divide(BigDecimal.valueOf(sessionSecond*2), 10, RoundingMode.HALF_UP);
    }

    /**
     * 半天标准时长（包括/不包括加班），以班次中点划分
     * @param shiftDate 班次日期
     * @param shiftSpec 班次时段
     * @param halfUp 是上半天休假
     * @param containOvertime 是否包括加班时段
     */
    private long getStandardHalfSeconds(LocalDate shiftDate, ShiftSpec shiftSpec, boolean halfUp, boolean containOvertime) {
        List<ShiftSession> shiftSessions = shiftSpec.getShiftSessions();
        ShiftMiddleRule shiftMiddleRule = shiftSpec.getShiftMiddleRule();
        // The middle point is seconds of day; LocalTime.ofSecondOfDay throws DateTimeException
        // outside 0–86399.
        int middlepoint = shiftMiddleRule.getMiddlepoint(); //中点
        RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
        LocalDateTime middleDate = LocalDateTime.of(shiftDate, LocalTime.ofSecondOfDay(middlepoint));
        // The middle point can belong to the next or previous day, for example on shifts that
        // cross midnight, so it is moved by one day to compare against absolute session times.
        if (middleRefDate == RefDateType.NEXTDAY) {
            middleDate = middleDate.plusDays(1);
        } else if (middleRefDate == RefDateType.LASTDAY) {
            middleDate = middleDate.plusDays(-1);
        }

        long durationInSeconds = 0;
        for (ShiftSession shiftSession : shiftSessions) {
            //排除休息
            OutWorkType outWorkType = shiftSession.getOutWorkType();
            // Break sessions never count; overtime sessions count only when containOvertime is
            // true.
            if (OutWorkType.BREAK == outWorkType) {
                continue;
            }
            if (!containOvertime && OutWorkType.OT == outWorkType) {
                continue;
            }
            LocalDateTime absoluteShiftStartDate = shiftSession.getAbsoluteShiftStartDate(shiftDate);
            LocalDateTime absoluteShiftEndDate = shiftSession.getAbsoluteShiftEndDate(shiftDate);
            // Second half: sessions starting at or after the middle count fully, and a session
            // spanning the middle adds only the part after it (08:00–12:30 with middle 12:00 adds
            // 1800 seconds).
            if (!halfUp) {
                // 下半天
                if (!absoluteShiftStartDate.isBefore(middleDate)) {
                    durationInSeconds += shiftSession.getDurationInSeconds();
                } else {
                    if (absoluteShiftEndDate.isAfter(middleDate)) {
                        durationInSeconds += WTCDateUtils.calcDuringSecond(middleDate, absoluteShiftEndDate);
                    }
                }
            } else {
                // 上半天
                if (!absoluteShiftEndDate.isAfter(middleDate)) {
                    durationInSeconds += shiftSession.getDurationInSeconds();
                } else if (!absoluteShiftStartDate.isBefore(middleDate)) {
                    // 时段已在中点之后，不再累计
                    break;
                } else {
                    durationInSeconds += WTCDateUtils.calcDuringSecond(absoluteShiftStartDate, middleDate);
                }
            }
        }
        // Zero when no session qualifies; both callers treat zero as a zero result.
        return durationInSeconds;
    }

    /**
     * 日历天，按班次标准时长计算
     */
    private BigDecimal calcCalendarTime(LocalDate shiftDate
            , ShiftSpec shiftSpec
            , DynamicObject entry
            , VaBaseSetPackage vaBaseSet
            , TimeBucketStd timeBucketStd) {

        //自定义
        boolean isCustom = StringUtils.equals(entry.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.CUSTOM.value);
        String specialVaType = entry.getString("specialvatype");
        //哺乳假
        boolean isLactation = StringUtils.equals(specialVaType, "A");

        int durationOfSecond = timeBucketStd.getDurationOfSecond(); //真实休假时长，如13：00至下班
        boolean isWholeDay = isWholeDay(entry, shiftDate);
        BigDecimal allDayHour = shiftSpec.getShiftMiddleRule().getAlldayhour();
        // The configured all-day hours are converted to seconds so that the ratio below returns
        // seconds of a calendar day.
        BigDecimal allDaySeconds = allDayHour.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        if (isWholeDay || isLactation || isCustom) {
            //都是拿标准全天时长算
            Integer standardTime = shiftSpec.getStandardTime();
            // Whole, lactation and custom days scale the real seconds by allDay/standard. Example:
            // duration 28800, standard 28800, all-day 24 h → 28800×86400/28800 = 86400 seconds,
            // one calendar day.
            return BigDecimal.valueOf(durationOfSecond).multiply(allDaySeconds)
                    .divide(BigDecimal.valueOf(standardTime), 10, RoundingMode.HALF_UP);
        } else {
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(entry.getDate("entryenddate"));
            boolean isHalfUp = endLocalDate.equals(shiftDate)
                    && StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, entry.getString("entryendmethod"));
            // Calendar conversion always includes overtime sessions in the half, unlike shift
            // conversion, which follows the base set.
            long standardHalfSeconds = getStandardHalfSeconds(shiftDate, shiftSpec, isHalfUp, true);
            if (standardHalfSeconds == 0) {
                return BigDecimal.ZERO;
            }
            // Example: half 14400, bucket 14400, all-day 86400 → 14400×86400/28800 = 43200, half a
            // calendar day.
            return BigDecimal.valueOf(durationOfSecond).multiply(allDaySeconds)
                    .divide(BigDecimal.valueOf(standardHalfSeconds*2), 10, RoundingMode.HALF_UP);
        }
    }

    /**
     * 判断单据在班次日是否是整天，以下情况不算整天：
     * 1、哺乳假、自定义
     * 2、起始日期/结束日期为半天的边界
     * 3、班次日不在休假日期范围内
     */
    private boolean isWholeDay(DynamicObject entry, LocalDate shiftDate) {
        Date entryStartDate = entry.getDate("entrystartdate");
        Date entryEndDate = entry.getDate("entryenddate");
        String startMethod = entry.getString("entrystartmethod");
        String endMethod = entry.getString("entryendmethod");
        LocalDate startLocalDate = WTCDateUtils.toLocalDate(entryStartDate);
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(entryEndDate);
        String specialVaType = entry.getString("specialvatype");
        // 哺乳假不算整日
        if (StringUtils.equals(specialVaType, "A")) {
            return false;
        }
        // 自定义不算整日
        if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod, endMethod)) {
            return false;
        }
        // 不在休假日期范围内
        if (shiftDate.isAfter(endLocalDate) || shiftDate.isBefore(startLocalDate)) {
            return false;
        }
        // 起始天为下班，则是下午部分
        if (shiftDate.equals(startLocalDate) && StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            return false;
        }
        // 结束天为上班，则是上午部分
        if (shiftDate.equals(endLocalDate) && StringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
            return false;
        }
        return true;
    }

    /**
     * 获取休假单中对应的分录，先按分录id查找，找不到再按明细分录id查找
     */
    private DynamicObject getEntryDyn(DynamicObject vaApplyDyn, long entryId) {
        DynamicObjectCollection vaApplyEntryDyns = vaApplyDyn.getDynamicObjectCollection("entryentity");
        // Entries are keyed by primary key cast to Long; two entries with the same key would make
        // Collectors.toMap throw IllegalStateException.
        Map<Long, DynamicObject> billEntryMap = vaApplyEntryDyns.stream().collect(Collectors.toMap(dynamicObject -> (Long) dynamicObject.getPkValue(), dyn -> dyn));
        DynamicObject entry = billEntryMap.get(entryId);
        if (entry == null) {
            // 按明细分录查找
            List<DynamicObject> entrys = vaApplyEntryDyns.stream().filter(vaApplyEntryDyn -> {
                DynamicObjectCollection detailEntry = vaApplyEntryDyn.getDynamicObjectCollection("vadetailentry");
                List<Long> detailIds = detailEntry.stream().map(detail -> (Long) detail.getPkValue()).collect(Collectors.toList());
                return detailIds.contains(entryId);
            }).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(entrys)) {
                entry = entrys.get(0);
            } else {
                // With no matching entry or detail entry the whole evaluation stops with EX_VA_005
                // instead of skipping the bucket.
                LOG.warn("未找到休假时间对对应的休假单据信息，entryId:{}", entryId);
                String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假单据信息，请联系管理员。", "VaShiftCalendarEvaluator_3", "wtc-wtes-business", new Object[0]);
                throw new WtesBizException(new ErrorCode("EX_VA_005", errorMsg), new Object[0]);
            }
        }
        return entry;
    }
}
