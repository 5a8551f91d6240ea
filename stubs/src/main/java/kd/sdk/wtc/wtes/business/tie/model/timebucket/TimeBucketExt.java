// Stand-in for the Cosmic SDK interface TimeBucketExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public interface TimeBucketExt {
    LocalDateTime getStartTime();
    LocalDateTime getEndTime();
    BigDecimal getTbSecond();
    Long getDateAttribute();
}
