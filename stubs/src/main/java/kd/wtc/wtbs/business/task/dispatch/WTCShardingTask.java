// Part of the WTC task framework stand-in (kd.wtc.wtbs): one shard of a task, i.e. a sub-task and its index.
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;

public class WTCShardingTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long taskId;
    private final long subTaskId;
    private final int index;
    private final int detailCount;

    public WTCShardingTask(long taskId, long subTaskId, int index, int detailCount) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.index = index;
        this.detailCount = detailCount;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public int getIndex() {
        return index;
    }

    public int getDetailCount() {
        return detailCount;
    }
}
