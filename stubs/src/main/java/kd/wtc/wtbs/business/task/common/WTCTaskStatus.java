// Stand-in for the WTC task framework's task status (kd.wtc.wtbs): the code is stored in the task row's "taskstatus".
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    NEW("A"),
    RUNNING("B"),
    ALL_FINISHED("C"),
    PART_FINISHED("D"),
    ALL_ERROR("E"),
    TERMINATED("F");

    public final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }
}
