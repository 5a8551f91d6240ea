/*
 * Says whether a rule change adds quota or reduces it, each option keyed by a one-letter code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum  QTMdfyMethodEnum {

    /**
     * 随制度生效后，增加假期
     * */
    MDFY_METHOD_ADD("A"),
    /**
     * 随制度生效后，减少假期
     * */
    MDFY_METHOD_REDUCE("B");

    public final String type;

    QTMdfyMethodEnum(String type) {
        this.type = type;
    }

    /**
     * Does a linear search over values(): "A" gives MDFY_METHOD_ADD, and null or unknown codes
     * give null.
     */
    public static QTMdfyMethodEnum getByType(String type) {

        for (QTMdfyMethodEnum value : QTMdfyMethodEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
