/*
 * Chooses whether a fixed extension counts from the issue date or from the end date, each choice
 * keyed by a code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTExtensionDateEnum {

    /**
     * 剩余天数，从假期发放起顺延固定天数
     */
    EX_START_DATE("A"),

    /**
     * 从假期终止日起顺延固定天数
     */
    EX_END_DATE("B");

    public final String type;

    QTExtensionDateEnum(String type) {
        this.type = type;
    }

    /**
     * Scans the two constants in order: "B" maps to EX_END_DATE, and any unmatched or null code
     * maps to null.
     */
    public static QTExtensionDateEnum getByType(String type) {

        for (QTExtensionDateEnum value : QTExtensionDateEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
