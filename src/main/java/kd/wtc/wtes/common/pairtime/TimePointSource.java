/*
 * Accumulates the OR of source bits for one instant and resolves them to a single SourceCode only
 * when asked, with the first source as tie-breaker.
 */
package kd.wtc.wtes.common.pairtime;

/**
 * 一个时间点的来源。
 * <p>
 * 多个卡点落在同一时刻时，它们合并为同一个来源对象，来源为各卡点来源的组合；
 * 时段构建器持有该对象，构建时再取最终的来源，因此之后合并进来的卡点也会反映到已生成的时段上。
 */
public class TimePointSource {

    /**
     * 最先加入的来源
     */
    private final SourceCode firstSourceCode;

    /**
     * 合并后的状态位
     */
    private int status;

    public TimePointSource(SourceCode sourceCode) {
        this.firstSourceCode = sourceCode == null ? SourceCode.NONE : sourceCode;
        this.status = this.firstSourceCode.getStatus();
    }

    /**
     * 合并另一个时间点的来源
     */
    void merge(TimePointSource other) {
        if (other == null || other == this) {
            return;
        }
        // Bits only accumulate and the first source never changes: IN (8) merged with OUT (16)
        // gives 24, which still resolves to IN.
        this.status |= other.status;
    }

    /**
     * 当前（合并后）的来源
     */
    public SourceCode getSourceCode() {
        return SourceCode.fromStatus(status, firstSourceCode);
    }

    @Override
    public String toString() {
        return getSourceCode().name();
    }
}
