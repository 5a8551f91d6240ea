/*
 * Exposes one overtime deduction sub-item from an internal OtDeductSubTimeItem to extensions. Both
 * getters read the wrapped object on every call.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.math.BigDecimal;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtDeductSubTimeItemExt;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;

/*
 * @Description 抵扣子项实现类
 */
public class OtDeductSubTimeItemExtImpl implements OtDeductSubTimeItemExt {
    private final OtDeductSubTimeItem otDeductSubTimeItem;

    public OtDeductSubTimeItemExtImpl(OtDeductSubTimeItem otDeductSubTimeItem) {
        this.otDeductSubTimeItem = otDeductSubTimeItem;
    }

    /**
     * Both hour values are returned as the item's own BigDecimal values, with no scaling or
     * rounding in this class.
     */
    @Override
    public BigDecimal getSatisfyHours() {
        return otDeductSubTimeItem.getSatisfyHours();
    }

    @Override
    public BigDecimal getDeductHours() {
        return otDeductSubTimeItem.getDeductHours();
    }
}
