// Stand-in for the Cosmic SDK event when a calculation sub-task ends: task ids, version and the files calculated.
package kd.sdk.wtc.wtes.business.tie.task;

import java.util.Set;

public class AfterTieTaskEndEvent {

    public AfterTieTaskEndEvent(long taskId, long subTaskId, String version, Set<Long> attFileBoIds) {
    }

}
