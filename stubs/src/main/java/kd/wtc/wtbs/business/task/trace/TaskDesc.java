// Stand-in for the WTC base module's traced-task description (kd.wtc.wtbs.business.task.trace): which task/sub-task a trace belongs to.
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {

    private final String category;
    private final String version;
    private final long taskId;
    private final long subTaskId;
    private final long detailId;
    private final int shardingIndex;
    private final long creatorId;

    public TaskDesc(String category, String version, long taskId, long subTaskId, long detailId,
                    int shardingIndex, long creatorId) {
        this.category = category;
        this.version = version;
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.detailId = detailId;
        this.shardingIndex = shardingIndex;
        this.creatorId = creatorId;
    }

    public String getCategory() {
        return category;
    }

    public String getVersion() {
        return version;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public long getDetailId() {
        return detailId;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public long getCreatorId() {
        return creatorId;
    }

    @Override
    public String toString() {
        return category + "[task=" + taskId + ",subTask=" + subTaskId + ",version=" + version
                + ",sharding=" + shardingIndex + "]";
    }
}
