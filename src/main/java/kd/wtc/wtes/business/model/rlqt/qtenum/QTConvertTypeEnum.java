/*
 * Tells whole-period conversion apart from part-period conversion by a stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertTypeEnum {

    /**
     * 整个周期
     */
    ALL_PERIOD("A"),
    /**
     * 部分周期
     */
    PART_PERIOD("B");

    public final String type;

    QTConvertTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Compares with Objects.equals, so a null argument causes no error and returns null, as does
     * any code other than "A" or "B".
     */
    public static QTConvertTypeEnum getByType(String type) {

        for (QTConvertTypeEnum value : QTConvertTypeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
