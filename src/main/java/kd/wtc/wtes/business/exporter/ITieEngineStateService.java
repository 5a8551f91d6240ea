package kd.wtc.wtes.business.exporter;

import kd.wtc.wtes.business.model.TieEngineState;

/**
 * <h1> 引擎状态持久化服务接口 </h1>
 *
 */

public interface ITieEngineStateService {

    /**
     * 初始化保存引擎任务实例
     *
     * @param tieEngineState 引擎任务实例
     */
    void saveEngineState(TieEngineState tieEngineState);

    /**
     * 更新引擎状态
     *
     * @param tieEngineState 引擎实例
     */
    void updateEngineState(final TieEngineState tieEngineState);

}
