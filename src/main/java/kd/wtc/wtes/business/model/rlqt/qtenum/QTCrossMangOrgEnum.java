/*
 * Gives the three handling options named CROSS_*, each mapped to a one-letter code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTCrossMangOrgEnum {

    /**
     * 顺延到下个周期
     */
    CROSS_CARYY_DOWN("A"),
    /**
     * 按照天按比例
     */
    CROSS_DAY("B"),
    /**
     * 不做处理
     */
    CROSS_NONE("C");

    public final String type;

    QTCrossMangOrgEnum(String type) {
        this.type = type;
    }

    /**
     * Looks up the constant by code: "B" resolves to CROSS_DAY, while a null or unknown code
     * returns null, which is not the same as the explicit CROSS_NONE constant.
     */
    public static QTCrossMangOrgEnum getByType(String type) {

        for (QTCrossMangOrgEnum value : QTCrossMangOrgEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
