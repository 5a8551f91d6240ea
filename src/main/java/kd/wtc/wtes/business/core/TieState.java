package kd.wtc.wtes.business.core;

/**
 * the state of tie object.
 **/
public enum TieState {
    NEW((byte) 0x01),
    INIT((byte) 0x02),
    RUNNING((byte) 0x04),

    // TERMINATING用于表明正在终止
    TERMINATING((byte) 0x08),

    // 结束
    TERMINATED((byte) 0x10),
    // 核算报错
    ERROR((byte) 0x10),
    // 核算成功
    SUCCESS((byte) 0x10),
    ;

    private final byte n;

    TieState(byte n) {
        this.n = n;
    }

    /**
     * 判断是否为该状态以后的状态。
     * @param state the state
     * @return true or false
     */
    public boolean isAfter(TieState state){
        // SUCCESS is not treated as after TERMINATING
        if(state.isTerminating() && this == SUCCESS){
            return false;
        }
        return n > state.n;
    }

    public boolean isAlive() {
        return (n & 0x07) != 0;
    }

    public boolean isDone() {
        return n == 0x10;
    }
    public boolean isTerminating() {
        return n == 0x08;
    }

}
