// Stand-in for the WTC task framework's sharded task (kd.wtc.wtbs): its helper reports progress and the stop flag through the sub-task row.
package kd.wtc.wtbs.business.task.executor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStore;

public abstract class WTCShardingAbleTask {

    public static final class WTCShardingTaskHelper {

        private WTCShardingTaskHelper() {
        }

        /** Writes the progress (0..100) onto the sub-task row. */
        public static void reportProgress(long subTaskId, int progress) {
            synchronized (WTCTaskStore.LOCK) {
                String category = WTCTaskStore.findSubTaskCategory(subTaskId);
                if (category == null) {
                    return;
                }
                DynamicObject row = WTCTaskStore.loadSubTaskRow(category, subTaskId);
                row.set("progress", Math.max(0, Math.min(100, progress)));
                row.set("refreshtime", new java.util.Date());
                WTCTaskStore.save(WTCTaskStore.subTaskEntity(category), row);
            }
        }

        /**
         * True when the sub-task was asked to stop: its row's "isstop" flag is set, or its status is TERMINATING or
         * TERMINATED.
         */
        public static boolean isStop(long subTaskId) {
            String category = WTCTaskStore.findSubTaskCategory(subTaskId);
            if (category == null) {
                return false;
            }
            DynamicObject row = WTCTaskStore.loadSubTaskRow(category, subTaskId);
            if (row == null) {
                return false;
            }
            if (row.getBoolean("isstop")) {
                return true;
            }
            WTCSubTaskStatus status = WTCSubTaskStatus.of(row.getString("subtaskstatus"));
            return status == WTCSubTaskStatus.TERMINATING || status == WTCSubTaskStatus.TERMINATED;
        }
    }
}
