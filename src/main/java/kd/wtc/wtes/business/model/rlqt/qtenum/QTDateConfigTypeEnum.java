/*
 * Names the cycle-start and cycle-end anchors that QTUseConfig keeps in its useStartDate and
 * useEndDate fields.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTDateConfigTypeEnum {

    /**
     * 周期开始日
     */
    QT_DATE_START("A"),
    /**
     * 周期结束日
     */
    QT_DATE_END("B");

    public final String type;

    QTDateConfigTypeEnum(String type) {
        this.type = type;
    }


    /**
     * Returns the constant whose code matches, or null when none does, which leaves an unknown
     * anchor unresolved.
     */
    public static QTDateConfigTypeEnum getByType(String type) {
        for (QTDateConfigTypeEnum value : QTDateConfigTypeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
