// Stand-in for the WTC task framework's sub-task status (kd.wtc.wtbs): the code is stored in the sub-task row's "subtaskstatus".
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    NEW("A"),
    DISPATCHED("B"),
    RUNNING("C"),
    FINISHED("D"),
    ERROR("E"),
    TERMINATING("F"),
    TERMINATED("G");

    public final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }

    /** Final states: no transfer leaves them (except re-setting TERMINATED). */
    public boolean isFinal() {
        return this == FINISHED || this == ERROR || this == TERMINATED;
    }

    public static WTCSubTaskStatus of(String code) {
        for (WTCSubTaskStatus s : values()) {
            if (s.code.equals(code) || s.name().equals(code)) {
                return s;
            }
        }
        return null;
    }
}
