/*
 * Carries a list of time-bucket data nodes, cast to TimeBucketStd whenever the list is supplied.
 * Two filters select buckets by attendance item number or by time-bucket position code. Each
 * filter returns a new list in the original order and leaves the stored list unchanged. The
 * no-argument constructor leaves the list null, so setTimeBuckets must be called before the
 * filters or the getter.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 用于传递时间桶.
 */
public class RawTimeBucket {

    private List<TimeBucketStd> timeBuckets;

    public RawTimeBucket() {

    }

    /**
     * The elements are cast as they are copied in, so a node that is not a TimeBucketStd fails
     * here with ClassCastException, not later.
     */
    public RawTimeBucket(List<? extends TieDataNodeStd> timeBuckets) {
        this.timeBuckets = cast(timeBuckets);
    }

    @Deprecated
    public static RawTimeBucket sorted(List<? extends TieDataNodeStd> timeBuckets) {
        return new RawTimeBucket(timeBuckets);
    }

    @NotNull
    public List<TimeBucketStd> filterByAttItemNumber(String number) {
        return timeBuckets.stream().filter(tb -> tb.containsAttItemNumber(number)).collect(Collectors.toList());
    }

    @NotNull
    public List<TimeBucketStd> filterByShiftTbType(String shiftTimeBucketType) {
        return timeBuckets.stream()
                .filter(tb -> shiftTimeBucketType.equals(tb.getTimeBucketPosition().code))
                .collect(Collectors.toList());
    }

    /**
     * Builds a new list through Class.cast; a null element passes through as null.
     */
    public static List<TimeBucketStd> cast(List<? extends TieDataNodeStd> tieDataNodes) {
        return tieDataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
    }

    @NotNull
    public List<TimeBucketStd> getTimeBuckets() {
        return timeBuckets;
    }

    public void setTimeBuckets(List<? extends TieDataNodeStd> timeBuckets) {
        this.timeBuckets = cast(timeBuckets);
    }

    public TimeBucket filterByDateTime(LocalDateTime dateTime) {
        return null;
    }

    public List<TimeBucket> filterByDateTimeRange(LocalDateTime from, LocalDateTime to) {
        return null;
    }

}
