/*
 * Keeps two lists of time buckets, the matched slices and the unmatched slices, fixed at
 * construction and handed out read-only. Instances come only through the protected constructor.
 */
package kd.wtc.wtes.business.model.base;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 统一班次定义时间段切片，分为匹配成功与未匹配的切片
 */
public class SlicedTimeBucketHolder {

    private final List<TimeBucket> matchedTimeBuckets;
    private final List<TimeBucket> unMatchedTimeBuckets;

    /**
     * A null list becomes an empty immutable list so both NotNull getters never return null;
     * non-null lists are stored as given, not copied, so later changes by their owner show
     * through.
     */
    protected SlicedTimeBucketHolder(List<TimeBucket> matchedTimeBuckets, List<TimeBucket> unMatchedTimeBuckets) {
        if (matchedTimeBuckets == null) {
            matchedTimeBuckets = Collections.EMPTY_LIST;
        }
        if (unMatchedTimeBuckets == null) {
            unMatchedTimeBuckets = Collections.EMPTY_LIST;
        }
        this.matchedTimeBuckets = matchedTimeBuckets;
        this.unMatchedTimeBuckets = unMatchedTimeBuckets;
    }

    /**
     * Returns a read-only view: callers cannot add or remove buckets through it, but it tracks the
     * stored list.
     */
    @NotNull
    public List<TimeBucket> getMatchedTimeBuckets() {
        return Collections.unmodifiableList(matchedTimeBuckets);
    }

    @NotNull
    public List<TimeBucket> getUnMatchedTimeBuckets() {
        return Collections.unmodifiableList(unMatchedTimeBuckets);
    }

}
