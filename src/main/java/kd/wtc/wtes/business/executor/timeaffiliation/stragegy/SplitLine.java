/*
 * Result of a strategy lookup: the split time between two consecutive dates, the slice mode to
 * apply there, and whether that boundary is ascribed to the earlier day. All three are set only in
 * the constructor.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDateTime;

/**
 * <p>
 *     切割线
 */
public class SplitLine {
    private SliceMode sliceMode;
    private LocalDateTime splitPoint;
    /**
     * Copied from the strategy's per-pair flag: true for the begin-and-begin rule and for the
     * missing-attribute fallback, false for the other two rules.
     */
    private boolean ascriptionPreDay;

    public SplitLine(SliceMode sliceMode, LocalDateTime splitPoint, boolean ascriptionPreDay) {
        this.sliceMode = sliceMode;
        this.splitPoint = splitPoint;
        this.ascriptionPreDay = ascriptionPreDay;
    }

    public SliceMode getSliceMode() {
        return sliceMode;
    }

    public LocalDateTime getSplitPoint() {
        return splitPoint;
    }

    public boolean isAscriptionPreDay() {
        return ascriptionPreDay;
    }

    @Override
    public String toString() {
        return "SplitLine{" +
                "sliceMode=" + sliceMode +
                ", splitPoint=" + splitPoint +
                ", ascriptionPreDay=" + ascriptionPreDay +
                '}';
    }
}
