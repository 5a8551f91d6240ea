// Stand-in for the WTC base module's traced-task description (kd.wtc.wtbs.business.task.trace): which task/sub-task a trace belongs to.
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {

    private final String category;
    private final String version;
    private final long taskId;
    private final long subTaskId;
    private final int shardingIndex;

    public TaskDesc(String category, String version, long taskId, long subTaskId, long detailId,
                    int shardingIndex, long creatorId) {
        this.category = category;
        this.version = version;
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.shardingIndex = shardingIndex;
    }

    @Override
    public String toString() {
        return category + "[task=" + taskId + ",subTask=" + subTaskId + ",version=" + version
                + ",sharding=" + shardingIndex + "]";
    }
}
