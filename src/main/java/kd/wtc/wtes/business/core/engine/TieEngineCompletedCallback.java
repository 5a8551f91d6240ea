package kd.wtc.wtes.business.core.engine;

@FunctionalInterface
public interface TieEngineCompletedCallback {

    /**
     * 核算结束的回调。
     *
     * @param event 算法引擎回调事件
     */
    void completedCallback(TieEngineCallbackEvent event);
}
