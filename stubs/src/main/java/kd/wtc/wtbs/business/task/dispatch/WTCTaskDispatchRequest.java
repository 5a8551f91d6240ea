// Stand-in for the WTC task framework's dispatch request (kd.wtc.wtbs): one sub-task (shard) handed to an executor.
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;

public class WTCTaskDispatchRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private final WTCShardingTask shardingTask;

    public WTCTaskDispatchRequest(String category, WTCShardingTask shardingTask) {
        this.shardingTask = shardingTask;
    }

    public WTCShardingTask getShardingTask() {
        return shardingTask;
    }
}
