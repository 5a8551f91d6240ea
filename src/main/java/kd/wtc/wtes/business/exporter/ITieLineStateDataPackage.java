/*
 * Contract for saving one line's sub-task state record.
 */
package kd.wtc.wtes.business.exporter;

import kd.wtc.wtes.business.model.TieLineState;

public interface ITieLineStateDataPackage {

    /**
     * 保存子任务数据至子任务状态表
     *
     * @param tieLineState 子任务数据
     */
    void saveTieLineState(TieLineState tieLineState);
}
