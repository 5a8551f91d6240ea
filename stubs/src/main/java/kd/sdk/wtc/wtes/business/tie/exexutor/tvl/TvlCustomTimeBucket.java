// Stand-in for the Cosmic SDK travel time bucket an extension may give its own attendance item (0 = none) and bounds.
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;

public class TvlCustomTimeBucket {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Long attItemId;

    public TvlCustomTimeBucket(LocalDateTime startTime, LocalDateTime endTime, boolean startDateHoliday,
                               boolean endDateHoliday) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public LocalDateTime getStartTime() { return startTime; }
    public LocalDateTime getEndTime() { return endTime; }
    public Long getAttItemId() { return attItemId; }
    public void setAttItemId(Long attItemId) { this.attItemId = attItemId; }

    /** Seconds between start and end (0 when a bound is missing or end is not after start). */
    public BigDecimal getTbSecond() {
        if (startTime == null || endTime == null || !endTime.isAfter(startTime)) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(Duration.between(startTime, endTime).getSeconds());
    }
}
