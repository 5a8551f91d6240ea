/*
 * Tells whether an overdraw amount is fixed or a percentage, keyed by code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTOverDrawTypeEnum {

    /**
     * 固定
     */
    OVER_FIX("A"),
    /**
     * 百分比
     */
    OVER_PERCENT("B");

    public final String type;

    QTOverDrawTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Matches with Objects.equals and returns the first hit; when nothing matches, including for a
     * null argument, it returns null.
     */
    public static QTOverDrawTypeEnum getByType(String type) {

        for (QTOverDrawTypeEnum value : QTOverDrawTypeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
