/*
 * Names the two conversion time bases and links each one to its stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConverTimeEnum {

    /**
     * 假期发放日期
     */
    CONVERT_GENDATE("A"),
    /**
     * 异动生效日期
     */
    CONVERT_CHANGEDATE("B");

    public final String type;

    QTConverTimeEnum(String type) {
        this.type = type;
    }

    /**
     * Matches the code against each constant's type: "A" yields CONVERT_GENDATE, and null or any
     * other string yields null, so callers must check for null.
     */
    public static QTConverTimeEnum getByType(String type) {

        for (QTConverTimeEnum value : QTConverTimeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
