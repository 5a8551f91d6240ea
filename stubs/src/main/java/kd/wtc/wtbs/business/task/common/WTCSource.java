// Stand-in for the WTC task framework's task source (kd.wtc.wtbs): who started a task; the code goes to the task row's "source".
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    MANUAL("A"),
    SCHEDULE("B"),
    API("C");

    private final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
