// Stand-in for the WTC task framework's task categories (kd.wtc.wtbs): the category code names the task entities.
package kd.wtc.wtbs.business.task.enums;

public enum TaskCategoryEnum {
    WTTE_TIE("wtte_tie"),
    QT_TIE("wtte_qttie"),
    QT_TIE_SYN("wtte_qttiesyn");

    private final String code;

    TaskCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
