/*
 * Lifecycle states of a quota runner, each given a byte weight that isAfter compares and that
 * isAlive and isDone test; TERMINATED, ERROR and SUCCESS share weight 16.
 */
package kd.wtc.wtes.business.quota;

/**
 * 定额状态
 *
 */
public enum QuotaState {

    NEW((byte) 1),

    INIT((byte) 2),

    RUNNING((byte) 4),

    TERMINATING((byte) 8),

    TERMINATED((byte) 16),

    ERROR((byte) 16),

    SUCCESS((byte) 16);

    /**
     * The field <code>num</code>
     */
    private final byte num;

    /**
     * 构造函数
     *
     * @param num 状态的数量表示
     */
    QuotaState(final byte num) {
        this.num = num;
    }

    /**
     * A higher weight means later, except that SUCCESS never follows TERMINATING. SUCCESS after
     * RUNNING (16 > 4) is true, SUCCESS after TERMINATING is false, and TERMINATED after
     * TERMINATING (16 > 8) is true.
     */
    public boolean isAfter(QuotaState state) {
        if (state.isTerminating()) {
            if (this == SUCCESS) {
                return false;
            }
        }
        return this.num > state.num;
    }

    public boolean isAlive() {
        // Weights 1, 2 and 4 fall in the low three bits, so only NEW, INIT and RUNNING count as
        // alive, while 8 and 16 give 0.
        return (this.num & 7) != 0;
    }

    public boolean isDone() {
        return this.num == 16;
    }

    public boolean isTerminating() {
        return this.num == 8;
    }
}
