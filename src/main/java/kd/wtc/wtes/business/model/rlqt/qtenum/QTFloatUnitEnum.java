/*
 * Gives the two float units that QTUseConfig stores in its startFloatUnit and endFloatUnit fields.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTFloatUnitEnum {

    /**
     * 自然日
     */
    NATURAL_DAY("A"),
    /**
     * 月
     */
    MOUTH("B");

    public final String type;

    QTFloatUnitEnum(String type) {
        this.type = type;
    }

    /**
     * Looks up the constant by code: "B" yields MOUTH, and unmatched input yields null.
     */
    public static QTFloatUnitEnum getByType(String type) {
        for (QTFloatUnitEnum value : QTFloatUnitEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
