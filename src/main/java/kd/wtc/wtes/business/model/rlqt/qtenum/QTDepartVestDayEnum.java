/*
 * Holds a single departure-related vesting option with the code "A".
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTDepartVestDayEnum {

    /**
     * 离职日起一个硬限
     */
    QT_END_EMPLOYMENT("A");

    public final String type;

    QTDepartVestDayEnum(String type) {
        this.type = type;
    }

    /**
     * With only one constant, this returns QT_END_EMPLOYMENT for "A" and null for any other input,
     * including null.
     */
    public static QTDepartVestDayEnum getByType(String type) {

        for (QTDepartVestDayEnum value : QTDepartVestDayEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
