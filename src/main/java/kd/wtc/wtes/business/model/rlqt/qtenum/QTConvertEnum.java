/*
 * Lists the conversion granularity options, which are month, day or none, each keyed by a
 * one-letter code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertEnum {

    /**
     * 按月
     */
    CONVERT_MONTH("A"),
    /**
     * 按天
     */
    CONVERT_DAY("B"),
    /**
     * 不用折算
     */
    CONVERT_NONE("C");

    public final String type;

    QTConvertEnum(String type) {
        this.type = type;
    }

    /**
     * Loops over values() and returns the first constant whose type equals the argument: "C" gives
     * CONVERT_NONE, and anything unmatched gives null.
     */
    public static QTConvertEnum getByType(String type) {

        for (QTConvertEnum value : QTConvertEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
