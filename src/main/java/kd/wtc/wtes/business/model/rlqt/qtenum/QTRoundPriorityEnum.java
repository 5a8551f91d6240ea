/*
 * Sets whether rounding is applied to the period total first or after each payout is computed,
 * keyed by code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTRoundPriorityEnum {

    /**
     * 四舍五入期间兑付总额，累计到整数再折算额度
     */
    ROUND_BEFORE("A"),
    /**
     * 计算每次兑付额度后，累计到整数再折算额度
     */
    MULTIPLY_BEFORE("B");

    public final String type;

    QTRoundPriorityEnum(String type) {
        this.type = type;
    }

    /**
     * Looks up the code in declaration order: "A" gives ROUND_BEFORE, and null or unknown strings
     * give null.
     */
    public static QTRoundPriorityEnum getByType(String type) {

        for (QTRoundPriorityEnum value : QTRoundPriorityEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
