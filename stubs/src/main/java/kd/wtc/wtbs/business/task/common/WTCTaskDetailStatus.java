// Stand-in for the WTC task framework's task-detail status (kd.wtc.wtbs): the code is stored in the detail row's "taskdetailstate".
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    NOT_ACCOUNT("A"),
    ACCOUNTING("B"),
    SUCCESS("C"),
    FAIL("D");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public static WTCTaskDetailStatus of(String code) {
        for (WTCTaskDetailStatus s : values()) {
            if (s.code.equals(code) || s.name().equals(code)) {
                return s;
            }
        }
        return null;
    }
}
