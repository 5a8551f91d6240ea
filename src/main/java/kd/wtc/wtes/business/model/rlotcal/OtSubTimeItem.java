/*
 * Immutable overtime sub-period given as begin and end seconds of a day; TimeBucketUtil reads each
 * value through LocalTime.ofSecondOfDay, which throws outside 0 to 86399.
 */
package kd.wtc.wtes.business.model.rlotcal;

/**
 * 加班细分时段（当天的秒数）
 */
public class OtSubTimeItem {

    /**
     * 开始时间（秒）
     */
    private final int beginTime;

    /**
     * 结束时间（秒）
     */
    private final int endTime;

    public OtSubTimeItem(int beginTime, int endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
