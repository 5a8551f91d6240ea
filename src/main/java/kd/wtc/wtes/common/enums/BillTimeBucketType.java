/*
 * Tells whether a bill's slice on one shift day has its own start and end or spans the whole
 * shift, keyed by a one-character code.
 */
package kd.wtc.wtes.common.enums;

/**
 * 单据拆分到班次日后的时段类型
 */
public enum BillTimeBucketType {
    /**
     * 单据在该班次日内有具体的起止时间
     */
    BILL_ONE_SHIFT("1"),
    /**
     * 单据覆盖该班次日的整个班次（跨多日单据的中间日），起止取班次的上下班时间
     */
    BILL_MIDDLE("2"),
    ;

    public final String code;

    BillTimeBucketType(String code) {
        this.code = code;
    }

    /**
     * 按编码取枚举，无法识别时返回 null
     */
    public static BillTimeBucketType from(String code) {
        // A null or unknown code matches no constant and yields null, so callers must handle a
        // missing type.
        for (BillTimeBucketType type : BillTimeBucketType.values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
