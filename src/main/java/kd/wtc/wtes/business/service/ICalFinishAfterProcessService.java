package kd.wtc.wtes.business.service;

import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;

/**
 * 计算服务执行完成后事件处理服务
 */
public interface ICalFinishAfterProcessService {
    /**
     * 根据引擎运行完成状态事件执行后置操作
     * @param event
     */
    void completedCallback(TieEngineCallbackEvent event);
}
