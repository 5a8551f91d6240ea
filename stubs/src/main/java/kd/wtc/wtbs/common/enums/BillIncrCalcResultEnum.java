// Stand-in for the failure codes of the incremental bill calculation (kd.wtc.wtbs.common.enums).
package kd.wtc.wtbs.common.enums;

public enum BillIncrCalcResultEnum {

    TIMEOUT("TIMEOUT", "等待计算锁超时。"),
    UNAUDITED("UNAUDITED", "单据未审核通过。"),
    IN_CALC("IN_CALC", "单据正在试算中。"),
    EXCEPTION("EXCEPTION", "试算异常：");

    public final String CODE;
    private final String desc;

    BillIncrCalcResultEnum(String code, String desc) {
        this.CODE = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
