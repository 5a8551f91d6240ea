package kd.wtc.wtes.business.core;

/**
 * 状态发生变更的监听器。
 */
public interface TieStateListener {

    /**
     * 状态变更时，根据旧状态和新状态更新实体实例。
     *
     * @param preState 旧状态
     * @param curState 新状态
     */
    void stateChanged(TieState preState, TieState curState);
}
