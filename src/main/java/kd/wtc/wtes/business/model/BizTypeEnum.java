/*
 * Lists the business types, each with a multilingual display name, a string code and a preset id
 * taken from PreDataBizType.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataBizType;

public enum BizTypeEnum {

    OT(new MultiLangEnumBridge("加班", "BizTypeEnum_0","wtc-wtes-business"), "1010_S", PreDataBizType.PD_1010_S),
    VA(new MultiLangEnumBridge("休假", "BizTypeEnum_1","wtc-wtes-business"), "1020_S", PreDataBizType.PD_1020_S),
    /**
     * Takes its display name from the evection bill type's name, with null resource keys instead
     * of its own entry.
     */
    BUSINESS(new MultiLangEnumBridge(BillTypeEnum.EVECTIONBILL.getBillName(),null,null), "1030_S", PreDataBizType.PD_1030_S),
    EX(new MultiLangEnumBridge("异常", "BizTypeEnum_3","wtc-wtes-business"), "1040_S", PreDataBizType.PD_1040_S),
    ATT(new MultiLangEnumBridge("出勤", "BizTypeEnum_4","wtc-wtes-business"), "1050_S", PreDataBizType.PD_1050_S),
    INCR_DECR(new MultiLangEnumBridge("增减", "BizTypeEnum_5","wtc-wtes-business"), "1060_S", PreDataBizType.PD_1060_S);

    /**
     * These fields are public and final and are read directly rather than through getters.
     */
    public final MultiLangEnumBridge name;
    public final String code;
    public final Long id;

    BizTypeEnum(MultiLangEnumBridge name, String code, Long id){
        this.name = name;
        this.code = code;
        this.id = id;
    }
}
