/*
 * Holds the configuration for one detail of an abnormality rule. It records an allowed count with
 * its attendance item, and whether exceeding that count is allowed, together with the excess count
 * and the attendance item for the excess. It also holds a reason id and a time-scope string. The
 * no-arg constructor leaves the numbers at 0, allowAbove false and timeScope null, so every value
 * comes from the setters.
 */
package kd.wtc.wtes.business.model.rlad;

public class AdConfigDetailPackage {
    //次数
    private int count;
    //考勤项目
    private long attItemId;
    //是否允许超出
    private boolean allowAbove;
    //超出次数
    private int aboveCount;
    //超出后的考勤项目
    private long aboveAttItemId;
    /**
     * 异常原因
     */
    private long reasonId;

    /**
     * 时间范围
     */
    private String timeScope;

    public AdConfigDetailPackage() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(long attItemId) {
        this.attItemId = attItemId;
    }

    public boolean isAllowAbove() {
        return allowAbove;
    }

    public void setAllowAbove(boolean allowAbove) {
        this.allowAbove = allowAbove;
    }

    public int getAboveCount() {
        return aboveCount;
    }

    public void setAboveCount(int aboveCount) {
        this.aboveCount = aboveCount;
    }

    public long getAboveAttItemId() {
        return aboveAttItemId;
    }

    public void setAboveAttItemId(long aboveAttItemId) {
        this.aboveAttItemId = aboveAttItemId;
    }

    public String getTimeScope() {
        return timeScope;
    }

    /**
     * Kept as a raw string; nothing here parses or validates it.
     */
    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public long getReasonId() {
        return reasonId;
    }

    public void setReasonId(long reasonId) {
        this.reasonId = reasonId;
    }
}
