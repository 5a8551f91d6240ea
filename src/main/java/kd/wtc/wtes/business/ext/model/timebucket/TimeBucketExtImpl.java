/*
 * Exposes a standard time bucket through TimeBucketExt. Start and end are passed through, and the
 * length in seconds and the date attribute id are derived from them.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 计算明细实现类
 *
 */
public class TimeBucketExtImpl implements TimeBucketExt {

    private TimeBucketStd timeBucket;

    public TimeBucketExtImpl(TimeBucketStd timeBucket) {
        this.timeBucket = timeBucket;
    }

    @Override
    public LocalDateTime getStartTime() {
        return timeBucket.getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return timeBucket.getEndTime();
    }

    /**
     * Whole seconds from start to end. For example, 08:00 to 09:30 gives 5400. It returns zero
     * when either bound is missing. An end before the start gives a negative count, because
     * Duration.between is signed.
     */
    @Override
    public BigDecimal getTbSecond() {
        LocalDateTime startTime = getStartTime();
        LocalDateTime endTime = getEndTime();
        if (startTime == null || endTime == null) {
            return BigDecimal.ZERO;
        }
        Duration between = Duration.between(startTime, endTime);
        return BigDecimal.valueOf(between.getSeconds());
    }

    @Override
    public Long getDateAttribute() {
        // Returns only the id of the date attribute object, not the object itself.
        return timeBucket.getDateAttribute().getId();
    }
}
