/*
 * Maps a rule entry's data source id to the way bill periods and punch periods are combined before
 * calculation, with from resolving the stored id.
 */
package kd.wtc.wtes.common.enums;

/**
 * 规则的时段数据来源（加班、出差规则分录的 datasource），决定哪些时段参与计算
 */
public enum CardViewDesignerEnum {
    /**
     * 按单据：只取有单据的时段
     */
    WORKBILL(1010L),
    /**
     * 按打卡：只取有正常打卡的时段
     */
    CARDPOINT(1020L),
    /**
     * 单据与打卡取交集
     */
    WORKMIXEDCARD(1030L),
    /**
     * 打卡与出差单取并集
     */
    WORKUNIONOFF(1040L),
    /**
     * 打卡与出差单的并集再与单据取交集
     */
    WORKUNIONOFFMIXEDWORK(1050L),
    /**
     * 未知来源
     */
    UNKNOWN(0L),
    ;

    private final long id;

    CardViewDesignerEnum(long id) {
        this.id = id;
    }

    /**
     * 按数据来源 id 取枚举，为空或无法识别时返回 {@link #UNKNOWN}
     */
    public static CardViewDesignerEnum from(Long id) {
        if (id != null) {
            for (CardViewDesignerEnum designerEnum : CardViewDesignerEnum.values()) {
                // The Long id is unboxed against each constant's id, and UNKNOWN is skipped; for
                // example, 1030 resolves to WORKMIXEDCARD, while null or an id no constant carries
                // returns UNKNOWN.
                if (designerEnum != UNKNOWN && designerEnum.id == id) {
                    return designerEnum;
                }
            }
        }
        return UNKNOWN;
    }
}
