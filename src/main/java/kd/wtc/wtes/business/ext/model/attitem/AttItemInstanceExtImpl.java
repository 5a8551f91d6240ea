/*
 * Adapts an internal AttItemInstance to the AttItemInstanceExt base class. At construction, the
 * base class receives a spec wrapper and the instance's value, day and second decimal. Each getter
 * below reads the wrapped instance again, so it reflects later changes to that instance.
 */
package kd.wtc.wtes.business.ext.model.attitem;

import java.math.BigDecimal;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.wtc.wtes.business.model.AttItemInstance;

/**
 * 考勤工时项实例扩展对象
 */
public class AttItemInstanceExtImpl extends AttItemInstanceExt {
    private AttItemInstance attItemInstance;

    public AttItemInstanceExtImpl(AttItemInstance attItemInstance){
        // getAttItemSpec is called on the argument before the field is set, so a null instance
        // throws NullPointerException here.
        super(new AttItemSpecExtImpl(attItemInstance.getAttItemSpec()),attItemInstance.getItemValue(),attItemInstance.getDay(),attItemInstance.getSecondDecimal());
        this.attItemInstance = attItemInstance;
    }
    /**
     * 获取工时项规格
     *
     * @return 工时项规格
     */
    @Override
    public AttItemSpecExt getAttItemSpecExt() {
        // Builds a new AttItemSpecExtImpl on each call instead of returning the one passed to
        // super.
        return new AttItemSpecExtImpl(attItemInstance.getAttItemSpec());
    }

    /**
     * 获取时间值
     *
     * @return 时间值
     */
    @Override
    public BigDecimal getItemValue() {
        return attItemInstance.getItemValue();
    }

    /**
     * 获取天数
     *
     * @return 天数
     */
    @Override
    public BigDecimal getDay() {
        return attItemInstance.getDay();
    }

    /**
     * 获取时间小数
     *
     * @return 时间小数
     */
    @Override
    public BigDecimal getSecondDecimal() {
        return attItemInstance.getSecondDecimal();
    }
}
