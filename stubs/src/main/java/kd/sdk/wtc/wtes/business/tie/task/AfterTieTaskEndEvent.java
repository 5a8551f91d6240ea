// Stand-in for the Cosmic SDK event when a calculation sub-task ends: task ids, version and the files calculated.
package kd.sdk.wtc.wtes.business.tie.task;

import java.util.Set;

public class AfterTieTaskEndEvent {
    private final long taskId;
    private final long subTaskId;
    private final String version;
    private final Set<Long> attFileBoIds;

    public AfterTieTaskEndEvent(long taskId, long subTaskId, String version, Set<Long> attFileBoIds) {
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.version = version;
        this.attFileBoIds = attFileBoIds;
    }

    public long getTaskId() { return taskId; }
    public long getSubTaskId() { return subTaskId; }
    public String getVersion() { return version; }
    public Set<Long> getAttFileBoIds() { return attFileBoIds; }
}
