/*
 * Immutable start and end of a period within one day, counted in seconds; the constructor stores
 * both as given, with no check of their order or that they fall within a day.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

/**
 * 一天内的时段（秒数），用于非固定假期
 */
public class SecondPeriod {

    /**
     * 开始时间（秒数）
     */
    private final int startTime;

    /**
     * 结束时间（秒数）
     */
    private final int endTime;

    public SecondPeriod(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "SecondPeriod{startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}
