// Part of the WTC task framework stand-in (kd.wtc.wtbs): one shard of a task, i.e. a sub-task and its index.
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;

public class WTCShardingTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long subTaskId;
    private final int index;

    public WTCShardingTask(long taskId, long subTaskId, int index, int detailCount) {
        this.subTaskId = subTaskId;
        this.index = index;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public int getIndex() {
        return index;
    }
}
