/*
 * Holds second counts as BigDecimal values, so durations kept in seconds can be converted to
 * minutes or hours with decimal arithmetic.
 */
package kd.wtc.wtes.common.constants;

import java.math.BigDecimal;

/**
 * 时间换算常量
 */
public final class TimeConstants {

    private TimeConstants() {
    }

    /**
     * 一分钟的秒数
     */
    public static final BigDecimal SECOND_OF_ONE_MINUTE_DECIMAL = BigDecimal.valueOf(60L);

    /**
     * 一小时的秒数
     */
    public static final BigDecimal SECOND_OF_ONE_HOUR_DECIMAL = BigDecimal.valueOf(3600L);
}
