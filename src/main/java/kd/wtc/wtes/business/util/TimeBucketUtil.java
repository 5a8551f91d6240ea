/*
 * Interval helpers for time buckets. The plain range tests compare LocalDateTime pairs. The
 * LocalTime variants first use windows to expand a time-of-day period into concrete windows on
 * each day the bucket touches, starting the day before. Each intersecting window is then clipped
 * to the bucket and emitted as a new TimeBucket through piece. noIntersection also sweeps the
 * clipped parts in start order to emit the uncovered gaps.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * <h1> 时段相关的工具 </h1>
 */
public class TimeBucketUtil {

    private TimeBucketUtil(){

    }

    /**
     * 时间点是否在时段内部（不含起止点）
     */
    public static boolean hasInTimeBucket(LocalDateTime time, TimeBucket timeBucket) {
        // Strict on both ends: a time equal to the bucket's start or end counts as outside.
        return time.isAfter(timeBucket.getStartTime()) && time.isBefore(timeBucket.getEndTime());
    }

    /**
     * 两个时间范围是否有交集（首尾相接不算）
     */
    public static boolean hasIntersection(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2, LocalDateTime end2) {
        // Open-ended overlap test: 08:00–10:00 and 10:00–12:00 touch but do not intersect, while
        // 08:00–10:01 and 10:00–12:00 do.
        return start1.isBefore(end2) && start2.isBefore(end1);
    }

    /**
     * 范围一是否包含（或等于）范围二
     */
    public static boolean contain(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2, LocalDateTime end2) {
        // Inclusive on both ends, so equal ranges count as contained.
        return !start1.isAfter(start2) && !end1.isBefore(end2);
    }

    /**
     * 一天内的时段（开始、结束时间，结束不晚于开始时跨到次日）与时段是否有交集
     */
    public static boolean hasIntersection(LocalTime start, LocalTime end, TimeBucketStd timeBucket) {
        // Returns true as soon as any day's window overlaps the bucket.
        for (LocalDateTime[] window : windows(start, end, timeBucket.getStartTime(), timeBucket.getEndTime())) {
            if (hasIntersection(window[0], window[1], timeBucket.getStartTime(), timeBucket.getEndTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 时段落在一天内的时段（开始、结束时间）中的部分
     *
     * @param keepAttItems 切出的时段是否保留原时段的考勤项目
     * @return 切出的时段，按时间先后
     */
    public static List<TimeBucket> intersectionLocalTime(LocalTime start, LocalTime end, TimeBucketStd timeBucket,
                                                         boolean keepAttItems) {
        LocalDateTime bucketStart = timeBucket.getStartTime();
        LocalDateTime bucketEnd = timeBucket.getEndTime();
        List<TimeBucket> result = new ArrayList<>(2);
        // Windows run in day order and do not overlap each other, so the clipped pieces come out
        // in time order.
        for (LocalDateTime[] window : windows(start, end, bucketStart, bucketEnd)) {
            if (hasIntersection(window[0], window[1], bucketStart, bucketEnd)) {
                // Each piece is clipped to the overlap of window and bucket. For a bucket from day
                // D 23:00 to D+1 02:00 and a 22:00–06:00 period, only day D's window intersects,
                // giving one piece from D 23:00 to D+1 02:00.
                result.add(piece(timeBucket.unwrapAndCopy(), max(window[0], bucketStart), min(window[1], bucketEnd),
                        keepAttItems));
            }
        }
        return result;
    }

    /**
     * 时段中不落在任何细分时段内的部分
     *
     * @param otSubTimeItemList 细分时段（一天内的秒数）
     * @param keepAttItems      切出的时段是否保留原时段的考勤项目
     * @param itemParts         按细分时段收集落在其中的部分
     * @return 落在细分时段之外的部分，按时间先后
     */
    public static List<TimeBucket> noIntersection(List<OtSubTimeItem> otSubTimeItemList, TimeBucket timeBucket,
                                                  boolean keepAttItems, Map<OtSubTimeItem, List<TimeBucket>> itemParts) {
        LocalDateTime bucketStart = timeBucket.getStartTime();
        LocalDateTime bucketEnd = timeBucket.getEndTime();
        // Collects every clipped overlap from all sub-periods; sub-periods may overlap each other.
        List<LocalDateTime[]> covered = new ArrayList<>(otSubTimeItemList.size() * 2);
        for (OtSubTimeItem item : otSubTimeItemList) {
            // Seconds become times of day; windows treats an end not after the begin as crossing
            // midnight.
            LocalTime start = LocalTime.ofSecondOfDay(item.getBeginTime());
            LocalTime end = LocalTime.ofSecondOfDay(item.getEndTime());
            for (LocalDateTime[] window : windows(start, end, bucketStart, bucketEnd)) {
                if (hasIntersection(window[0], window[1], bucketStart, bucketEnd)) {
                    LocalDateTime[] part = {max(window[0], bucketStart), min(window[1], bucketEnd)};
                    covered.add(part);
                    // itemParts belongs to the caller and is only appended to, so pieces from
                    // earlier calls for the same item stay in its list.
                    itemParts.computeIfAbsent(item, k -> new ArrayList<>(2))
                            .add(piece(timeBucket.clone(), part[0], part[1], keepAttItems));
                }
            }
        }
        // Sorting by start lets a single sweep find the gaps.
        covered.sort(Comparator.comparing(part -> part[0]));
        List<TimeBucket> result = new ArrayList<>(2);
        // cursor marks the end of the covered span seen so far.
        LocalDateTime cursor = bucketStart;
        for (LocalDateTime[] part : covered) {
            // A gap between the cursor and this part's start becomes an uncovered piece.
            if (cursor.isBefore(part[0])) {
                result.add(piece(timeBucket.clone(), cursor, part[0], keepAttItems));
            }
            // Taking the max keeps the cursor from moving back when a part lies inside an earlier
            // one. For a bucket of 08:00–18:00 with parts 12:00–13:00 and 12:30–14:00, the gaps
            // are 08:00–12:00 and 14:00–18:00.
            cursor = max(cursor, part[1]);
        }
        // Emits the trailing gap after the last part; with no sub-periods, the whole bucket comes
        // back as one piece.
        if (cursor.isBefore(bucketEnd)) {
            result.add(piece(timeBucket.clone(), cursor, bucketEnd, keepAttItems));
        }
        return result;
    }

    /**
     * 一天内的时段在时段所跨各日（含前一日）上的具体时间范围
     */
    private static List<LocalDateTime[]> windows(LocalTime start, LocalTime end, LocalDateTime from, LocalDateTime to) {
        List<LocalDateTime[]> windows = new ArrayList<>(3);
        // Starts one day before the bucket's start date, so a period that began the previous
        // evening and crosses midnight is still found, and runs through the bucket's end date
        // inclusive.
        for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            LocalDateTime windowStart = day.atTime(start);
            // An end not after the start, including an equal one, moves the end to the next day,
            // so equal times give a 24-hour window.
            LocalDateTime windowEnd = end.isAfter(start) ? day.atTime(end) : day.plusDays(1).atTime(end);
            windows.add(new LocalDateTime[]{windowStart, windowEnd});
        }
        return windows;
    }

    /**
     * Modifies the object passed in, which is why every caller hands it a copy or clone.
     */
    private static TimeBucket piece(TimeBucket copy, LocalDateTime start, LocalDateTime end, boolean keepAttItems) {
        copy.setStartTime(start);
        copy.setEndTime(end);
        // getDurationOfSecond is read only after the new start and end are set on the copy.
        copy.setTimeIntervalInSeconds(copy.getDurationOfSecond());
        if (!keepAttItems) {
            // Without keepAttItems, the piece carries an empty attendance-item list.
            copy.setAttItemInstances(Collections.emptyList());
        }
        return copy;
    }

    private static LocalDateTime max(LocalDateTime a, LocalDateTime b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isBefore(b) ? a : b;
    }
}
