package kd.wtc.wtes.business.core;

/**
 * 具备状态的对象。
 *
 * @see TieState
 */
public interface TieStateful {

    /**
     * 获取状态。
     *
     * @return 状态
     */
    TieState getState();

    default boolean isSuccess() {
        return getState() == TieState.SUCCESS;
    }

    default boolean isError() {
        return getState() == TieState.ERROR;
    }
    /**
     * 是否存活，即状态是否为0x1到0x7之间。
     *
     * @return true or false
     */
    default boolean isAlive() {
        return getState().isAlive();
    }

    /**
     * 是否结束，即状态是否大于TieState.TERMINATING。
     *
     * @return true or false
     */
    default boolean isDone() {
        return getState().isDone();
    }

    default boolean isTerminating(){
        return getState().isTerminating();
    }

}
