/*
 * Splits a time bucket at a configured cut-off window so that the parts before, inside and after
 * it are counted for the previous day, the chain date and the next day. isMatcheDate narrows a
 * TimeCut to the configs whose today, previous-day and next-day date conditions all hold.
 * splidTimeBucket turns the cut's fixed begin and end times into date-times with getLocalDateTime,
 * classifies how they lie against the bucket, and clones the bucket into up to three pieces
 * through newTimeBucket. Pieces moved to a neighbouring day take that day's date attribute and
 * roster date type, and dateAttributeIsChange reports when a bucket's attribute differs from the
 * chain date's.
 */
package kd.wtc.wtes.business.executor.common;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.service.impl.DateRangeEnhancedServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * 截止时间切分辅助类，和OT相关
 */
public class CalTimeCutHelper {
    private static final Log logger = LogFactory.getLog(CalTimeCutHelper.class);

    /**
     * <p>pretimebucket [上班时段开始时间 : 配置截止开始时间]</p>
     * <p>2 currenttimebucket : [配置截止开始时间 : 配置截止结束时间]</p>
     * <p>3 endtimebucket : [配置截止结束时间 : 下班时段结束时间]</p>
     *
     * @return 1有配置截止时间,切分1到3个集合
     * 2没有配置截至时间的才只返回一个传入的集合
     */
    public static Set<TimeBucket> splidTimeBucket(TieContextStd context, TimeBucket timeBucket, TimeCut timeCut) {
        if (logger.isDebugEnabled()) {
            logger.debug("context.getAttPersonId(){},context.getChainDate(){}", context.getAttPersonId(), context.getChainDate());
        }
        // With no cut, or with a bucket that lacks either end, the bucket comes back alone and
        // unsplit.
        if (timeCut == null || timeBucket.getStartTime() == null || timeBucket.getEndTime() == null) {
            return Sets.newHashSet(timeBucket);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("context.getAttPersonId(){},context.getChainDate(){},timeBucket.getStartTime(){},timeBucket.getEndTime(){}，timeC；{}",
                    context.getAttPersonId(), context.getChainDate(), timeBucket.getStartTime(), timeBucket.getEndTime(), timeCut.toString());
        }
        // The begin time is anchored by stagdate and the end time by etagdate, and either may be
        // null. When both are null no scene below matches and an empty set is returned.
        LocalDateTime startTime = getLocalDateTime(timeCut.getFixtimeentity().getStagdate(),
                timeCut.getFixtimeentity().getBegintime(), context.getChainDate());
        LocalDateTime endTime = getLocalDateTime(timeCut.getFixtimeentity().getEtagdate(),
                timeCut.getFixtimeentity().getEndtime(), context.getChainDate());

        // Each piece is filled at most once; the null-check pattern below keeps the first non-null
        // assignment.
        TimeBucket preTimeBucket = null;
        TimeBucket endTimeBucket = null;
        TimeBucket currentTimeBucket = null;

        //1 截止开始和结束时间都在时段内
        boolean allNotnull = startTime != null && endTime != null;
        boolean sence1 = allNotnull && startTime == endTime && TimeBucketUtil.hasInTimeBucket(startTime, timeBucket);
        // Both cut ends inside the bucket give a three-way split. Example: bucket D 20:00 to D+1
        // 04:00 and cut D 22:00 to D+1 02:00 give [20:00,22:00] for the previous day,
        // [22:00,02:00] for today and [02:00,04:00] for the next day.
        boolean sence2 = allNotnull && (startTime != endTime) && TimeBucketUtil.hasInTimeBucket(startTime, timeBucket) && TimeBucketUtil.hasInTimeBucket(endTime, timeBucket);

        //截止结束时间在时段开始之前,整段归次日
        boolean sence3 = allNotnull && endTime.compareTo(timeBucket.getStartTime()) <= 0;
        //截止开始时间在时段结束之后,整段归前一日
        boolean sence4 = allNotnull && startTime.compareTo(timeBucket.getEndTime()) >= 0;
        //仅存在截止开始时间
        boolean sence5 = startTime != null && endTime == null && TimeBucketUtil.hasInTimeBucket(startTime, timeBucket);
        // Only a start time: a start at or before the bucket start (sence6) leaves the whole
        // bucket on today, and a start at or after the bucket end (sence7) moves it to the
        // previous day.
        boolean sence6 = startTime != null && endTime == null && startTime.compareTo(timeBucket.getStartTime()) <= 0;
        boolean sence7 = startTime != null && endTime == null && startTime.compareTo(timeBucket.getEndTime()) >= 0;
        //仅存在截止结束时间
        boolean sence8 = startTime == null && endTime != null && TimeBucketUtil.hasInTimeBucket(endTime, timeBucket);
        // Only an end time: an end at or before the bucket start (sence9) moves the whole bucket
        // to the next day, and an end at or after the bucket end (sence10) keeps it on today.
        boolean sence9 = startTime == null && endTime != null && endTime.compareTo(timeBucket.getStartTime()) <= 0;
        boolean sence10 = startTime == null && endTime != null && endTime.compareTo(timeBucket.getEndTime()) >= 0;

        //截止区间覆盖整个时段
        boolean sence11 = allNotnull && startTime.compareTo(timeBucket.getStartTime()) <= 0 && endTime.compareTo(timeBucket.getEndTime()) >= 0;

        //保底范围
        boolean sence12 = allNotnull && !TimeBucketUtil.hasInTimeBucket(startTime, timeBucket) && TimeBucketUtil.hasInTimeBucket(endTime, timeBucket);
        // Partial overlaps: sence12 splits at the end time when only the end falls inside, and
        // sence13 splits at the start time when only the start falls inside.
        boolean sence13 = allNotnull && !TimeBucketUtil.hasInTimeBucket(endTime, timeBucket) && TimeBucketUtil.hasInTimeBucket(startTime, timeBucket);

        if (logger.isDebugEnabled()) {
            logger.debug("timeBucket.getStartTime(){},timeBucket.getEndTime(){}，startTime{}，endTime{}", timeBucket.getStartTime(), timeBucket.getEndTime(), startTime, endTime);
            logger.debug("sence1{},sence2{},sence3{},sence4{},sence5{},sence6{},sence7{},sence8{},sence9{},sence10{},sence11{},sence12{},sence13{}",
                    sence1, sence2, sence3, sence4, sence5, sence6, sence7, sence8, sence9, sence10, sence11, sence12, sence13);
        }
        // Blocks run in this order, so earlier scenes have priority. newTimeBucket returns null
        // for an empty range, so a later block can still fill a piece left null. For example, a
        // cut start equal to the bucket start gives no previous-day piece.
        if (sence1 || sence2) {
            preTimeBucket = preTimeBucket != null ? preTimeBucket : newTimeBucket(timeBucket.getStartTime(), startTime, RefDateType.PREV_DAY, timeBucket, context);
            endTimeBucket = endTimeBucket != null ? endTimeBucket : newTimeBucket(endTime, timeBucket.getEndTime(), RefDateType.NEXT_DAY, timeBucket, context);
            currentTimeBucket = currentTimeBucket != null ? currentTimeBucket : newTimeBucket(startTime, endTime, RefDateType.TODAY, timeBucket, context);
        }
        // The whole bucket falls after the cut end, so it goes to the next day as one piece.
        if (sence3 || sence9) {
            endTimeBucket = endTimeBucket != null ? endTimeBucket : newTimeBucket(timeBucket.getStartTime(), timeBucket.getEndTime(), RefDateType.NEXT_DAY, timeBucket, context);
        }
        // The whole bucket falls at or after the cut start with no cut end, or after a whole
        // window, so it goes to the previous day as one piece.
        if (sence4 || sence7) {
            preTimeBucket = preTimeBucket != null ? preTimeBucket : newTimeBucket(timeBucket.getStartTime(), timeBucket.getEndTime(), RefDateType.PREV_DAY, timeBucket, context);
        }
        // Split at the cut start: the earlier part goes to the previous day and the rest stays on
        // today.
        if (sence5 || sence13) {
            preTimeBucket = preTimeBucket != null ? preTimeBucket : newTimeBucket(timeBucket.getStartTime(), startTime, RefDateType.PREV_DAY, timeBucket, context);
            currentTimeBucket = currentTimeBucket != null ? currentTimeBucket : newTimeBucket(startTime, timeBucket.getEndTime(), RefDateType.TODAY, timeBucket, context);
        }
        if (sence6 || sence10 || sence11) {
            // An unchanged clone keeps the chain date's attribute and date type.
            currentTimeBucket = currentTimeBucket != null ? currentTimeBucket : timeBucket.clone();
        }
        // Split at the cut end: the earlier part stays on today and the later part goes to the
        // next day.
        if (sence8 || sence12) {
            endTimeBucket = endTimeBucket != null ? endTimeBucket : newTimeBucket(endTime, timeBucket.getEndTime(), RefDateType.NEXT_DAY, timeBucket, context);
            currentTimeBucket = currentTimeBucket != null ? currentTimeBucket : newTimeBucket(timeBucket.getStartTime(), endTime, RefDateType.TODAY, timeBucket, context);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("CalTimeCutHelper.splidTimeBucket.preTimeBucket:{},currentTimeBucket:{},endTimeBucket:{}", preTimeBucket, currentTimeBucket, endTimeBucket);
        }
        // The three candidates are pooled and nulls are removed, so the result holds zero to three
        // buckets in no defined order.
        Set<TimeBucket> res = Sets.newHashSetWithExpectedSize(6);
        res.addAll(Sets.newHashSet(preTimeBucket, endTimeBucket, currentTimeBucket));
        res.remove(null);
        return res;
    }

    /**
     * 创建时间区间
     *
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param refDateType 开始时间和结束时间取自日期类型 昨天今天明天
     * @return 开始时间不早于结束时间时返回null
     */
    private static TimeBucket newTimeBucket(LocalDateTime startTime, LocalDateTime endTime,
                                            RefDateType refDateType, TimeBucket timeBucket, TieContextStd context) {
        // An empty or inverted range yields null, which the caller drops from the result.
        if (startTime.compareTo(endTime) >= 0) {
            return null;
        }
        TimeBucket clonedBucket = timeBucket.clone();
        // The point source is reset to NONE only when a boundary actually moves, so an unchanged
        // end keeps its original source.
        if (!clonedBucket.getStartTime().equals(startTime)) {
            clonedBucket.setStartTime(startTime);
            clonedBucket.setStartTimePointSource(SourceCode.NONE);
        }
        if (!clonedBucket.getEndTime().equals(endTime)) {
            clonedBucket.setEndTime(endTime);
            clonedBucket.setEndTimePointSource(SourceCode.NONE);
        }
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        Roster roster = null;
        // TODAY keeps the attributes cloned from the original bucket; the other cases take them
        // from the neighbouring day in the shift table.
        switch (refDateType) {
            case NEXT_DAY:
                clonedBucket.setDateAttribute(shiftTableSingle.getDateAttribute(context.getChainDate().plusDays(1)));
                roster = shiftTableSingle.getRoster(context.getChainDate().plusDays(1));
                // The date type is replaced only when that day's roster exists and has one;
                // otherwise the cloned date type stays.
                if (roster != null && roster.getDateType() != null) {
                    DateType dateType = roster.getDateType();
                    clonedBucket.setDateType(dateType);
                }
                break;
            case PREV_DAY:
                clonedBucket.setDateAttribute(shiftTableSingle.getDateAttribute(context.getChainDate().plusDays(-1)));
                roster = shiftTableSingle.getRoster(context.getChainDate().plusDays(-1));
                if (roster != null && roster.getDateType() != null) {
                    DateType dateType = roster.getDateType();
                    clonedBucket.setDateType(dateType);
                }
                break;
            case TODAY:
            default:
        }
        return clonedBucket;
    }

    public static TimeCut isMatcheDate(TieContextStd context, TimeCut timeCut) {
        // Passes no retrieval results, so every condition is matched without retrieval dimension
        // values.
        return isMatcheDate(context, timeCut, null);
    }

    /**
     * 按前一日、当日、次日的日期条件过滤截止配置，无匹配配置时返回null
     */
    public static TimeCut isMatcheDate(TieContextStd context, TimeCut timeCut, Tuples.Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> tuple3) {
        // Receives the configs that pass; it is sized to the full config list.
        List<TimeCutConfig> timeCutConfigs = Lists.newArrayListWithExpectedSize(timeCut.getTimeCutConfigs().size());
        DateRangeEnhancedServiceImpl rangeEnhancedService = new DateRangeEnhancedServiceImpl();
        for (TimeCutConfig cutConfig : timeCut.getTimeCutConfigs()) {
            boolean matche = false;
            // A missing today condition counts as a match, and the previous-day and next-day
            // checks can then only narrow it.
            if (cutConfig.getDateConditionAccessDto() != null) {
                // item2 of the tuple belongs to the chain date, item1 to the previous day and
                // item3 to the next day.
                BillRetrievalDimensionResult item2 = tuple3 == null ? null : tuple3.item2;
                RuleConditionValues ruleConditionValues = null;
                if (item2 != null) {
                    ruleConditionValues = item2.getRetrievalDimension();
                }
                matche = rangeEnhancedService.matchShiftCondition(WTCDateRangeSource.OTP, cutConfig.getDateConditionAccessDto(), context, RefDateType.TODAY, ruleConditionValues);
            } else {
                matche = true;
            }
            if (cutConfig.getPreDateConditionAccessDto() != null) {
                BillRetrievalDimensionResult item1 = tuple3 == null ? null : tuple3.item1;
                RuleConditionValues preRuleConditionValues = null;
                if (item1 != null) {
                    preRuleConditionValues = item1.getRetrievalDimension();
                }
                // The && short-circuits, so once a config fails, no further condition is evaluated
                // for it.
                matche = matche && rangeEnhancedService.matchShiftCondition(WTCDateRangeSource.OTP, cutConfig.getPreDateConditionAccessDto(), context, RefDateType.PREV_DAY, preRuleConditionValues);
            }
            if (cutConfig.getAfterDateConditionAccessDto() != null) {
                BillRetrievalDimensionResult item1 = tuple3 == null ? null : tuple3.item3;
                RuleConditionValues nextRuleConditionValues = null;
                if (item1 != null) {
                    nextRuleConditionValues = item1.getRetrievalDimension();
                }
                matche = matche && rangeEnhancedService.matchShiftCondition(WTCDateRangeSource.OTP, cutConfig.getAfterDateConditionAccessDto(), context, RefDateType.NEXT_DAY, nextRuleConditionValues);
            }
            if (matche) {
                timeCutConfigs.add(cutConfig);
            }
        }
        // Only id, number and the matching configs are copied into the new TimeCut; with no match
        // the result is null.
        if (timeCutConfigs.size() > 0) {
            return TimeCut.builder().setId(timeCut.getId())
                    .setNumber(timeCut.getNumber())
                    .setTimeCutConfigs(timeCutConfigs).build();
        }
        return null;
    }

    /**
     * 获取今天或明天的时间
     *
     * @param tagdate 表示时间基准日期，D表示考勤所属日，C表示考勤所属日次日
     * @param time    时刻点
     * @param now     时间基准日期
     * @return 任一参数为空时返回null
     */
    public static LocalDateTime getLocalDateTime(String tagdate, LocalTime time, LocalDate now) {
        if (tagdate == null || time == null || now == null) {
            return null;
        }
        // Example: "C" with 01:30 on day D gives D+1 01:30. "D" and any other tag value both give
        // the same day D.
        if ("D".equals(tagdate)) {
            return LocalDateTime.of(now, time);
        } else if ("C".equals(tagdate)) {
            return LocalDateTime.of(now.plusDays(1), time);
        } else {
            return LocalDateTime.of(now, time);
        }
    }

    public static boolean dateAttributeIsChange(TieContextStd context, ITimeBucket timeBucket) {
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        DateAttribute dateAttribute = shiftTableSingle.getDateAttribute(context.getChainDate());
        // Compares the chain date's attribute with the bucket's. It is true for a piece that
        // newTimeBucket moved to a neighbouring day whose attribute differs.
        return dateAttribute != timeBucket.getDateAttribute();
    }
}
