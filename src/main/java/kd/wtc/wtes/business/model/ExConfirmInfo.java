/*
 * Mutable holder pairing a record id with an attendance item value and the confirm operation type.
 * All three fields start null and are filled only through the setters.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;

import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;

public class ExConfirmInfo {

    private Long id;
    /**
     * BigDecimal keeps the item value exact, so no floating-point rounding enters before it is
     * stored.
     */
    private BigDecimal attItemValue;
    private ExConfirmOperateTypeEnum exConfirmOperateTypeEnum;

    public BigDecimal getAttItemValue() {
        return attItemValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAttItemValue(BigDecimal attItemValue) {
        this.attItemValue = attItemValue;
    }

    public ExConfirmOperateTypeEnum getExConfirmOperateTypeEnum() {
        return exConfirmOperateTypeEnum;
    }

    public void setExConfirmOperateTypeEnum(ExConfirmOperateTypeEnum exConfirmOperateTypeEnum) {
        this.exConfirmOperateTypeEnum = exConfirmOperateTypeEnum;
    }
}
