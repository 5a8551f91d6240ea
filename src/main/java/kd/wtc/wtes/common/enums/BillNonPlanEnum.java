/*
 * Names how long a bill counts when it falls on a rest day without a plan, keyed by the code
 * stored on the bill.
 */
package kd.wtc.wtes.common.enums;

/**
 * 休息班（无计划）日上单据的时长口径
 */
public enum BillNonPlanEnum {
    /**
     * 半天：按班次全天时长的一半
     */
    HALF_DAY("1"),
    /**
     * 全天：按班次全天时长
     */
    ALL_DAY("2"),
    /**
     * 按单据自身时长
     */
    SELF_DURATION("3"),
    ;

    private final String code;

    BillNonPlanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或无法识别时返回 null（表示不是无计划单据）
     */
    public static BillNonPlanEnum from(String code) {
        for (BillNonPlanEnum nonPlanEnum : BillNonPlanEnum.values()) {
            // equals is called on the constant's code, so a null code causes no exception and
            // falls through to null, as does an unknown code such as "4".
            if (nonPlanEnum.code.equals(code)) {
                return nonPlanEnum;
            }
        }
        return null;
    }
}
