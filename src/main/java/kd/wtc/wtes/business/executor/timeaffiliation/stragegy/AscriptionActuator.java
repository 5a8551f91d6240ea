/*
 * Assigns time buckets to attendance dates by keeping a moving start boundary, stored in the
 * context under BEGIN_STAMP at LINE scope. preProcessAscription must run first: it derives the
 * boundary for a date from the previous day's roster, that day's split line and its buckets.
 * getTimeBucketsByDate then reads the boundary, keeps the buckets from it onward and routes them
 * by shift date. It then writes the boundary for the next date, based on the current day's split
 * line and slice mode. A bucket that straddles a boundary is cut in two by splitTimeBucket, and
 * the head and tail helpers move those pieces between the lists of neighbouring days.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.common.pairtime.SourceCode;
import kd.wtc.wtes.common.util.Assert;

/**
 * <h1> 提供分配逻辑最底层功能的支持 </h1>
 *
 *
 */
public class AscriptionActuator {
    private static final Log LOGGER = LogFactory.getLog(AscriptionActuator.class);
    /**
     * Context variable name, used at VScope.LINE, holding the LocalDateTime from which the date
     * being processed owns time; both public methods write it and getTimeBucketsByDate reads it.
     */
    private static final String BEGIN_STAMP = "begin_stamp";

    /**
     * 根据前一天以及前前天的归属策略，计算当天时间对的起始切分点
     * @param date 当前日期
     * @param timeBuckets 产生的时间对
     * @param preStrategy 前一天的归属策略
     * @param prePreStrategy 前前天的归属策略
     * @param context 全局上下文对象
     * @param shiftTableSingle 排班表
     */
    public static void preProcessAscription(LocalDate date,
                                      List<TimeBucket> timeBuckets,
                                      AscriptionStrategy preStrategy,
                                      AscriptionStrategy prePreStrategy,
                                      TieContextStd context, ShiftTableSingle shiftTableSingle) {
        // The default boundary is midnight at the start of date; it stays so when the previous day
        // has no roster or no shift spec.
        LocalDateTime splitTime = LocalDateTime.of(date, LocalTime.of(0, 0, 0));
        LocalDate preDate = date.plusDays(-1);
        Roster roster = shiftTableSingle.getRoster(preDate);
        if(roster == null) {
            context.setVariable(BEGIN_STAMP, splitTime, VScope.LINE);
            return;
        }
        ShiftSpec preShiftSpec = roster.getShiftSpec();

        if(preShiftSpec == null) {
            context.setVariable(BEGIN_STAMP, splitTime, VScope.LINE);
            return;
        }

        // Non-time buckets are left out because the boundary depends only on buckets with real
        // start and end times; the sort below works on this copy, so the caller's list keeps its
        // order.
        List<TimeBucket> filterTimeBuckets = new ArrayList<>(timeBuckets.size());
        for (TimeBucket timeBucket : timeBuckets) {
            if(! timeBucket.isNonTime()) {
                filterTimeBuckets.add(timeBucket);
            }
        }
        // Sorting by shift date then start time is what makes getFirst and getLast give the
        // earliest start and the last bucket of a day further on.
        filterTimeBuckets.sort(sortTimeBucket());

        // These are the previous day's buckets, with any part before the forced split point of the
        // day before removed.
        List<TimeBucket> preDateTimeBuckets = makePreDateTimeBuckets(filterTimeBuckets, preDate, prePreStrategy);
        // The split line between preDate and date decides how the previous day hands over to date.
        SplitLine preDateSplitLine = preStrategy.getSplitLineBetweenDateAndNextDate(preDate);
        splitTime = makeSplitTimeBySliceMode(preDateTimeBuckets, preDateSplitLine, preShiftSpec, preDate, splitTime);
        context.setVariable(BEGIN_STAMP, splitTime, VScope.LINE);

    }

    /**
     * 根据前一天班次的具体信息，切片模式，切分点以及时间对，生成切分点时间
     * @param preDateTimeBuckets 前一天的时间对
     * @param preSplitLine 前一天的归属策略切分线
     * @param preShiftSpec 前一天的班次
     * @param preDate 前一天日期
     * @param splitTime 切分点时间
     * @return 新的切分点时间
     */
    private static LocalDateTime makeSplitTimeBySliceMode(List<TimeBucket> preDateTimeBuckets, SplitLine preSplitLine,
                                                          ShiftSpec preShiftSpec, LocalDate preDate, LocalDateTime splitTime) {
        LocalDateTime preShiftStartTime = preShiftSpec.generateShiftStartTime(preDate);
        LocalDateTime preShiftEndTime = preShiftSpec.generateShiftEndTime(preDate);
        LocalDateTime preDateSplitPoint = preSplitLine.getSplitPoint();
        SliceMode preDateSliceMode = preSplitLine.getSliceMode();
        // 是否为非计划休息的休息班次
        boolean offNonPlanFlag = preShiftSpec.isOff() && preShiftSpec.getOffNonPlan();

        // NO mode never cuts a bucket: the boundary falls on an edge of the previous day's shift
        // or buckets. With no buckets, a shift that stays on one side of the split point gives its
        // end; a straddling shift gives its end if ascribed to the previous day, otherwise its
        // start. An off non-plan shift with no buckets keeps midnight.
        if(preDateSliceMode == SliceMode.NO) {
            if(preDateTimeBuckets.isEmpty()) {
                if(! offNonPlanFlag) {
                    if(!isTimePairAcrossSplitPoint(preShiftStartTime, preShiftEndTime, preDateSplitPoint)) {
                        // 当天的班次时间不跨切分线，且切分模式为不切片，可以直接为切分点赋值
                        splitTime = preShiftEndTime;
                    } else {
                        // Example: shift 22:00–06:00 with split point 00:00; ascribed to the
                        // previous day the boundary is 06:00, otherwise it is 22:00, so date also
                        // owns the night.
                        splitTime = preSplitLine.isAscriptionPreDay() ? preShiftEndTime : preShiftStartTime;
                    }
                }
            } else {
                // An off non-plan shift has no planned span, so the first bucket start and last
                // bucket end take its place when testing against the split point.
                if(offNonPlanFlag) {
                    preShiftStartTime = getFirst(preDateTimeBuckets).getStartTime();
                    preShiftEndTime = getLast(preDateTimeBuckets).getEndTime();
                }
                // With buckets present the boundary sits on bucket edges instead: the last bucket
                // end when not straddling or when ascribed to the previous day, otherwise the
                // first bucket start.
                if(! isTimePairAcrossSplitPoint(preShiftStartTime, preShiftEndTime, preDateSplitPoint)) {
                    splitTime = getLast(preDateTimeBuckets).getEndTime();
                } else {
                    splitTime = preSplitLine.isAscriptionPreDay() ?
                            getLast(preDateTimeBuckets).getEndTime() : getFirst(preDateTimeBuckets).getStartTime();
                }
            }
        }
        // FORCE puts the boundary exactly on the split point, whatever the shift or buckets.
        if(preDateSliceMode == SliceMode.FORCE) {
            splitTime = preDateSplitPoint;
        }
        // JUST_CUR_DATE takes the end of the previous day's shift, or of its last bucket when
        // there are buckets, unless the planned shift straddles the split point; then the split
        // point itself is the boundary.
        if(preDateSliceMode == SliceMode.JUST_CUR_DATE) {
            if(preDateTimeBuckets.isEmpty()) {
                splitTime = preShiftEndTime;
                if(isTimePairAcrossSplitPoint(preShiftStartTime, preShiftEndTime, preDateSplitPoint)) {
                    splitTime = preDateSplitPoint;
                }
            } else {
                splitTime = getLast(preDateTimeBuckets).getEndTime();
                if(isTimePairAcrossSplitPoint(preShiftStartTime, preShiftEndTime, preDateSplitPoint)) {
                    splitTime = preDateSplitPoint;
                }
            }
        }
        // For a slice mode other than these three, the midnight value passed in comes back
        // unchanged.
        return splitTime;
    }

    /**
     * 从全量时间对中取出前一天的时间对，并且根据切分点过滤这些时间对
     * @param timeBuckets 全量时间对
     * @param preDate 前一天日期
     * @param prePreStrategy 前前天的归属策略
     * @return 前一天考勤日期内的时间对
     */
    private static List<TimeBucket> makePreDateTimeBuckets(List<TimeBucket> timeBuckets, LocalDate preDate,
                                                           AscriptionStrategy prePreStrategy) {
        // The input is already sorted, so this filtered list keeps shift-date then start-time
        // order.
        List<TimeBucket> preDateTimeBuckets = new ArrayList<>(timeBuckets.size());
        for (TimeBucket timeBucket : timeBuckets) {
            LocalDate shiftDate = timeBucket.getShiftDate();
            if(shiftDate.equals(preDate)) {
                preDateTimeBuckets.add(timeBucket);
            }
        }

        TimeBucket specificTimeBucket = null;
        LocalDate prePreDate = preDate.plusDays(-1);
        SplitLine prePreDateSplitLine = prePreStrategy.getSplitLineBetweenDateAndNextDate(prePreDate);
        LocalDateTime prePreDateSplitPoint = prePreDateSplitLine.getSplitPoint();
        // Only a FORCE split on the day before trims the head of the list; any other mode returns
        // the previous-day buckets whole.
        if(prePreDateSplitLine.getSliceMode() == SliceMode.FORCE) {
            Iterator<TimeBucket> iterator = preDateTimeBuckets.iterator();
            while (iterator.hasNext()) {
                TimeBucket timeBucket = iterator.next();
                // Leading buckets that end at or before the earlier split point are removed; the
                // scan stops at the first one ending later and keeps it only if it straddles the
                // point.
                if(isTimeBucketEndTimeAfter(timeBucket, prePreDateSplitPoint)) {
                    specificTimeBucket = isTimeBucketAcrossSplitPoint(timeBucket, prePreDateSplitPoint) ? timeBucket : null;
                    break;
                }
                iterator.remove();
            }
            // All earlier elements were removed, so index 0 is the straddling bucket and is
            // replaced by its right half. Example: split point 06:00 with 05:00–05:30 and
            // 05:45–07:00 leaves only 06:00–07:00.
            if(specificTimeBucket != null) {
                SplitResult splitResult = splitTimeBucket(specificTimeBucket, prePreDateSplitPoint);
                preDateTimeBuckets.remove(0);
                preDateTimeBuckets.add(0, splitResult.rightHalf);
            }
        }
        return preDateTimeBuckets;
    }

    /**
     * 提取出属于某日期的时间对
     * @param date 当前日期
     * @param timeBuckets 当天的初始的总时间对
     * @param strategy 该日的归属策略
     * @param ctx 全局上下文对象
     * @param shiftTableSingle 排班表
     * @return 属于该日期的时间对
     */
    public static List<TimeBucket> getTimeBucketsByDate(LocalDate date,
                                                        List<TimeBucket> timeBuckets,
                                                        AscriptionStrategy strategy,
                                                        TieContextStd ctx, ShiftTableSingle shiftTableSingle) {
        List<TimeBucket> result = new ArrayList<>();
        // Empty input returns an empty list and leaves BEGIN_STAMP untouched, so the next date
        // starts from the same boundary.
        if(timeBuckets.isEmpty()) {
            return result;
        }
        LocalDateTime splitTime = (LocalDateTime) ctx.getVariable(BEGIN_STAMP, VScope.LINE);
        // Fails when preProcessAscription has not stored a boundary in this LINE scope.
        Assert.nonNull(splitTime, ResManager.loadKDString("错误：未调用日期归属预处理逻辑。", "AscriptionActuator_0", "wtc-wtes-business", new Object[0]));
        LocalDate preDate = date.plusDays(-1);
        LocalDate curDate = date;
        LocalDate nextDate = date.plusDays(1);
        // 抽取时间对的标志位
        boolean beginCollect = false;
        // 按开始顺序排序后的时间对
        List<TimeBucket> filterTimeBuckets = new ArrayList<>();
        List<TimeBucket> curDateTimeBuckets = new ArrayList<>();
        List<TimeBucket> nextDateTimeBuckets = new ArrayList<>();
        // Non-time buckets ignore the boundary and belong to the date they were originally
        // recorded on; those with any other original date are dropped here.
        for (TimeBucket timeBucket : timeBuckets) {
            if(timeBucket.isNonTime()) {
                // 非时间对按原始日期归属
                if(curDate.isEqual(timeBucket.getOriginalDate())) {
                    result.add(timeBucket);
                }
                continue;
            }
            filterTimeBuckets.add(timeBucket);
        }
        filterTimeBuckets.sort(sortTimeBucket());
        for (TimeBucket timeBucket : filterTimeBuckets) {
            // Only the first bucket that reaches the boundary is tested against it. One ending
            // exactly at the boundary is dropped, one straddling it keeps its right half, and one
            // starting at or after it is kept whole. After that every later bucket is taken whole.
            // Example: boundary 06:00 with 04:00–05:00, 05:30–08:00 and 09:00–12:00 collects
            // 06:00–08:00 and 09:00–12:00.
            LocalDateTime endTime = timeBucket.getEndTime();
            // 开始收集切割后的时间对
            if(!beginCollect) {
                // 结束时间早于切分点的时间对不属于当天，跳过
                if(endTime.isBefore(splitTime)) {
                    continue;
                } else {
                    beginCollect = true;
                    if(endTime.isEqual(splitTime)) {
                        timeBucket = null;
                    } else if(isTimeBucketAcrossSplitPoint(timeBucket, splitTime)) {
                        SplitResult splitResult = splitTimeBucket(timeBucket, splitTime);
                        timeBucket = splitResult.rightHalf;
                    }
                }
            }
            // Collected buckets are routed by shift date. Previous-day ones go straight into the
            // result, and current and next-day ones wait for the slice-mode step. Any other shift
            // date is dropped.
            if(timeBucket != null) {
                LocalDate shiftDate = timeBucket.getShiftDate();
                if(shiftDate.equals(preDate)) {
                    result.add(timeBucket);
                } else if(shiftDate.equals(curDate)){
                    curDateTimeBuckets.add(timeBucket);
                } else if(shiftDate.equals(nextDate)){
                    nextDateTimeBuckets.add(timeBucket);
                }
            }
        }
        // Debug output of the three groups, with their sizes.
        LOGGER.debug(ResManager.loadKDString("来自于{}班次但归属于{}时间对有{}个：{}。", "AscriptionActuator_1", "wtc-wtes-business", new Object[0]), preDate, curDate, result.size(), result);
        LOGGER.debug(ResManager.loadKDString("来自于{}班次的时间对有{}个：{}。", "AscriptionActuator_2", "wtc-wtes-business", new Object[0]), curDate, curDateTimeBuckets.size(), curDateTimeBuckets);
        LOGGER.debug(ResManager.loadKDString("来自于{}班次的时间对有{}个：{}。", "AscriptionActuator_2", "wtc-wtes-business", new Object[0]), nextDate, nextDateTimeBuckets.size(), nextDateTimeBuckets);

        /*如果该天有时间对，当存在跨天时间对时，跨天时间对的一部分可能应该分配给上一天或者下一天。*/
        List<TimeBucket> curDateHasTimeBuckets = new ArrayList<>(10);
        if(!curDateTimeBuckets.isEmpty()) {
            List<TimeBucket> curDateNonTimeBuckets = new ArrayList<>(10);
            for (TimeBucket timeBucket : curDateTimeBuckets) {
                if(timeBucket.isNonTime()) {
                    curDateNonTimeBuckets.add(timeBucket);
                } else {
                    curDateHasTimeBuckets.add(timeBucket);
                }
            }
            result.addAll(curDateNonTimeBuckets);
        }
        // A roster with a shift spec must exist for curDate; unlike preProcessAscription there is
        // no fallback to midnight.
        ShiftSpec shiftSpec = shiftTableSingle.getRoster(curDate).getShiftSpec();
        LocalDateTime newSplitTime = makeNewSplitTimeBySliceMode(strategy, shiftSpec, curDate, curDateHasTimeBuckets, nextDateTimeBuckets, result);
        // The boundary where curDate ends becomes the starting boundary read by the call for the
        // following date.
        ctx.setVariable(BEGIN_STAMP, newSplitTime, VScope.LINE);
        return result;
    }

    private static LocalDateTime makeNewSplitTimeBySliceMode(AscriptionStrategy strategy, ShiftSpec shiftSpec, LocalDate curDate,
                                                             List<TimeBucket> curDateTimeBuckets, List<TimeBucket> nextDateTimeBuckets, List<TimeBucket> result) {
        // Midnight starting the next day stays the boundary when no handled mode matches, or when
        // an off non-plan shift has no buckets.
        LocalDateTime newSplitTime = LocalDateTime.of(curDate.plusDays(1), LocalTime.of(0,0,0));
        LocalDateTime shiftStartTime = shiftSpec.generateShiftStartTime(curDate);
        LocalDateTime shiftEndTime = shiftSpec.generateShiftEndTime(curDate);
        boolean offNonPlanFlag = shiftSpec.isOff() && shiftSpec.getOffNonPlan();
        SplitLine curDateSplitLine = strategy.getSplitLineBetweenDateAndNextDate(curDate);
        LocalDateTime curDateSplitPoint = curDateSplitLine.getSplitPoint();
        SliceMode curDateSliceMode = curDateSplitLine.getSliceMode();
        /*当切分方式是不切片时，可以轻易知道切分点时间*/
        if(curDateSliceMode == SliceMode.NO) {
            if(curDateTimeBuckets.isEmpty()) {
                if(!offNonPlanFlag) {
                    if(!isTimePairAcrossSplitPoint(shiftStartTime, shiftEndTime, curDateSplitPoint)) {
                        // 当天的班次时间不跨切分线，且切分模式为不切片，可以直接为切分点赋值
                        newSplitTime = shiftEndTime;
                    } else {
                        newSplitTime = curDateSplitLine.isAscriptionPreDay() ? shiftEndTime : shiftStartTime;
                    }
                }
            } else {
                if(offNonPlanFlag) {
                    shiftStartTime = getFirst(curDateTimeBuckets).getStartTime();
                    shiftEndTime = getLast(curDateTimeBuckets).getEndTime();
                }
                if(! isTimePairAcrossSplitPoint(shiftStartTime, shiftEndTime, curDateSplitPoint)) {
                    // 当天的班次时间不跨切分线，且切分模式为不切片，可以直接赋值
                    result.addAll(curDateTimeBuckets);
                    newSplitTime = getLast(curDateTimeBuckets).getEndTime();
                } else {
                    if(curDateSplitLine.isAscriptionPreDay()) {
                        result.addAll(curDateTimeBuckets);
                        newSplitTime = getLast(curDateTimeBuckets).getEndTime();
                    } else {
                        // Example: shift 22:00–06:00, split point 00:00, not ascribed to the
                        // previous day, bucket 22:05–05:55; nothing is added and the boundary
                        // becomes 22:05.
                        newSplitTime = getFirst(curDateTimeBuckets).getStartTime();
                    }
                }
            }
        }

        // FORCE fixes the boundary on the split point and moves pieces across it in both
        // directions: curDate loses whatever lies beyond the point, and gains the part of the next
        // day's buckets that lies before it.
        if(curDateSliceMode == SliceMode.FORCE) {
            newSplitTime = curDateSplitPoint;
            if(!curDateTimeBuckets.isEmpty()) {
                TimeBucket specificTimeBucket = getLast(curDateTimeBuckets);
                if(isTimeBucketEndTimeAfter(specificTimeBucket, curDateSplitPoint)) {
                    // The trimmed tail is removed from this list and is not added to the result.
                    drainVestInNextDateTimeBucket(curDateTimeBuckets, curDateSplitPoint);
                }
                result.addAll(curDateTimeBuckets);
            }
            if(!nextDateTimeBuckets.isEmpty()) {
                TimeBucket specificTimeBucket = getFirst(nextDateTimeBuckets);
                if(isTimeBucketStartTimeBefore(specificTimeBucket, curDateSplitPoint)) {
                    // Example: split point 08:00 with next-day buckets 07:00–09:00 and 10:00–12:00
                    // adds 07:00–08:00 to the result and leaves 08:00–09:00 at the head of the
                    // next-day list.
                    List<TimeBucket> vestInCurDateTimeBuckets = stealTimeBucketFromTheHead(nextDateTimeBuckets, curDateSplitPoint);
                    result.addAll(vestInCurDateTimeBuckets);
                }
            }
        }

        // JUST_CUR_DATE keeps curDate up to its last bucket end. When the shift span straddles the
        // split point, the tail beyond the point is cut off and the split point becomes the
        // boundary. For an off non-plan shift, the span comes from the buckets.
        if(curDateSliceMode == SliceMode.JUST_CUR_DATE) {
            if(curDateTimeBuckets.isEmpty()) {
                if(!offNonPlanFlag) {
                    newSplitTime = shiftEndTime;
                    if(isTimePairAcrossSplitPoint(shiftStartTime, shiftEndTime, curDateSplitPoint)) {
                        newSplitTime = curDateSplitPoint;
                    }
                }
            } else {
                if(offNonPlanFlag) {
                    shiftStartTime = getFirst(curDateTimeBuckets).getStartTime();
                    shiftEndTime = getLast(curDateTimeBuckets).getEndTime();
                }
                newSplitTime = getLast(curDateTimeBuckets).getEndTime();
                // Example: shift 20:00–04:00, split point 00:00, buckets 20:00–23:00 and
                // 23:30–02:00 put 20:00–23:00 and 23:30–00:00 into the result, with boundary
                // 00:00.
                if(isTimePairAcrossSplitPoint(shiftStartTime, shiftEndTime, curDateSplitPoint)) {
                    drainVestInNextDateTimeBucket(curDateTimeBuckets, curDateSplitPoint);
                    newSplitTime = curDateSplitPoint;
                }
                result.addAll(curDateTimeBuckets);
            }
        }
        LOGGER.debug(ResManager.loadKDString("{}与下一天的分界时间为{}，逻辑切割线为：{}。", "AscriptionActuator_3", "wtc-wtes-business", new Object[0]), curDate, newSplitTime, curDateSplitLine);
        return newSplitTime;
    }

    /**
     * Trims the list in place so that only the parts up to splitPoint remain.
     */
    private static void drainVestInNextDateTimeBucket(List<TimeBucket> timeBuckets, LocalDateTime splitPoint) {
        stealTimeBucketFromTheTail(timeBuckets, splitPoint);
    }

    /**
     * Moves every bucket that ends at or before splitPoint from the front of the sorted list into
     * the returned list. A bucket that straddles the point gives its left half to the returned
     * list, and its right half stays at the front. Nothing moves unless the first bucket starts
     * before the point.
     */
    private static List<TimeBucket> stealTimeBucketFromTheHead(List<TimeBucket> timeBuckets, LocalDateTime splitPoint) {
        List<TimeBucket> result = new ArrayList<>();
        if(! timeBuckets.isEmpty() &&
                isTimeBucketStartTimeBefore(getFirst(timeBuckets), splitPoint)) {
            Iterator<TimeBucket> iterator = timeBuckets.iterator();
            while(iterator.hasNext()) {
                TimeBucket timeBucket = iterator.next();
                if(timeBucket.getEndTime().isAfter(splitPoint)) {
                    break;
                } else {
                    result.add(timeBucket);
                    iterator.remove();
                }
            }
            if(timeBuckets.isEmpty()) {
                return result;
            }
            TimeBucket timeBucket = timeBuckets.get(0);
            if(isTimeBucketAcrossSplitPoint(timeBucket, splitPoint)) {
                SplitResult splitResult = splitTimeBucket(timeBucket, splitPoint);
                result.add(splitResult.leftHalf);
                timeBuckets.remove(0);
                timeBuckets.add(0, splitResult.rightHalf);
            }
            return result;
        } else {
            return result;
        }
    }


    /**
     * Finds the first bucket ending after splitPoint, which exists because the last one does, and
     * splits it if it straddles the point. Everything after the cut is then removed into the
     * returned list. Example: point 00:00 with 20:00–23:00, 23:30–01:00 and 01:30–02:00 leaves
     * 20:00–23:00 and 23:30–00:00, returning 00:00–01:00 and 01:30–02:00.
     */
    private static List<TimeBucket> stealTimeBucketFromTheTail(List<TimeBucket> timeBuckets, LocalDateTime splitPoint) {
        if(!timeBuckets.isEmpty() && isTimeBucketEndTimeAfter(getLast(timeBuckets), splitPoint)) {
            int index = 0;
            int size = timeBuckets.size();
            List<TimeBucket> result = new ArrayList<>(size);
            while(index < size) {
                TimeBucket timeBucket = timeBuckets.get(index);
                if(isTimeBucketEndTimeAfter(timeBucket, splitPoint)) {
                    break;
                }
                index++;
            }
            TimeBucket timeBucket = timeBuckets.get(index);
            if(isTimeBucketAcrossSplitPoint(timeBucket, splitPoint)) {
                SplitResult splitResult = splitTimeBucket(timeBucket, splitPoint);
                result.add(splitResult.rightHalf);
                timeBuckets.remove(index);
                timeBuckets.add(index, splitResult.leftHalf);
                index++;
            }
            // Each removal shifts the rest left, so index stays fixed while size counts down the
            // elements still to take.
            while(index < size) {
                TimeBucket remove = timeBuckets.remove(index);
                result.add(remove);
                size--;
            }
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Both helpers assume a non-empty list; every caller checks for emptiness first.
     */
    private static TimeBucket getLast(List<TimeBucket> list) {
        return list.get(list.size() - 1);
    }

    private static TimeBucket getFirst(List<TimeBucket> list) {
        return list.get(0);
    }

    /**
     * @param timeBucket 时间对
     * @param dateTime 某个时间点
     * @return 时间对的开始时间早于该时间点
     */
    private static boolean isTimeBucketStartTimeBefore(TimeBucket timeBucket, LocalDateTime dateTime) {
        return timeBucket.getStartTime().isBefore(dateTime);
    }

    /**
     * @param timeBucket 时间对
     * @param dateTime 某个时间点
     * @return 时间对的结束时间晚于该时间点
     */
    private static boolean isTimeBucketEndTimeAfter(TimeBucket timeBucket, LocalDateTime dateTime) {
        return timeBucket.getEndTime().isAfter(dateTime);
    }

    /**
     * @param startTime 时间对的开始点
     * @param endTime 时间对的结束点
     * @param splitPoint 切分点
     * @return 切分点在时间对的中间
     */
    private static boolean isTimePairAcrossSplitPoint(LocalDateTime startTime, LocalDateTime endTime, LocalDateTime splitPoint) {
        // The comparisons are strict: a span that only starts or ends at the split point does not
        // straddle it.
        return startTime.isBefore(splitPoint) && endTime.isAfter(splitPoint);
    }

    /**
     * @param timeBucket 时间对
     * @param splitPoint 切分点
     * @return 切分点在时间对的中间
     */
    private static boolean isTimeBucketAcrossSplitPoint(TimeBucket timeBucket, LocalDateTime splitPoint) {
        return timeBucket.getStartTime().isBefore(splitPoint) && timeBucket.getEndTime().isAfter(splitPoint);
    }

    /**
     * Each half is built from its own clone of the original and keeps the original's parent data
     * nodes. The new cut edge is marked with SourceCode.TIME_AFFILIATION, so the halves meet
     * exactly at splitDateTime.
     */
    private static SplitResult splitTimeBucket(TimeBucket timeBucket, LocalDateTime splitDateTime) {
        TimeBucket preTimeBucket = timeBucket.clone().toBuilder()
                .parentDataNodes(timeBucket.parentDataNodes())
                .startTime(timeBucket.getStartTime())
                .endTime(splitDateTime)
                .endTimePointSource(SourceCode.TIME_AFFILIATION)
                .build();
        TimeBucket postTimeBucket = timeBucket.clone().toBuilder()
                .parentDataNodes(timeBucket.parentDataNodes())
                .startTime(splitDateTime)
                .startTimePointSource(SourceCode.TIME_AFFILIATION)
                .endTime(timeBucket.getEndTime())
                .build();
        return new SplitResult(preTimeBucket, postTimeBucket);
    }

    /**
     * Holds the two halves from splitTimeBucket: leftHalf ends at the cut and rightHalf starts
     * there.
     */
    private static class SplitResult {
        TimeBucket leftHalf;
        TimeBucket rightHalf;
        public SplitResult(TimeBucket leftHalf, TimeBucket rightHalf) {
            this.leftHalf = leftHalf;
            this.rightHalf = rightHalf;
        }
    }

    /**
     * Orders by shift date first, so a bucket of an earlier shift date sorts ahead even if it
     * starts later; the scans and first/last lookups above rely on this order.
     */
    private static Comparator<TimeBucket> sortTimeBucket() {
        return Comparator.comparing(TimeBucket::getShiftDate)
                .thenComparing(TimeBucket::getStartTime);
    }


}
