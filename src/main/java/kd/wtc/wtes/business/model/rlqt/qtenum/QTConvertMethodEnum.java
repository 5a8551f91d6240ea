/*
 * Defines the four conversion methods held in QTTurnOverConvert's convertMethod, each keyed by a
 * code from "A" to "D".
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertMethodEnum {

    /**
     * 整月
     */
    CONVERT_ALL("A"),
    /**
     * 上个工作日
     */
    CONVERT_LAST_WORK_DAY("B"),
    /**
     * 放假日
     */
    CONVERT_LEAVE_DAY("C"),
    /**
     * 其他日
     */
    CONVERT_OTHER_DAY("D");

    /**
     * getByType compares this code case-sensitively, so "a" finds no constant.
     */
    public final String type;

    QTConvertMethodEnum(String type) {
        this.type = type;
    }

    /**
     * Returns null for a null or unmatched code instead of throwing.
     */
    public static QTConvertMethodEnum getByType(String type) {

        for (QTConvertMethodEnum value : QTConvertMethodEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
