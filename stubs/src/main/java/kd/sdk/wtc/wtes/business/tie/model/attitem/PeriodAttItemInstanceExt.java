// Stand-in for the Cosmic SDK period-summary item value handed to and returned by period extensions.
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.math.BigDecimal;

public class PeriodAttItemInstanceExt {
    private final AttItemSpecExt attItemSpecExt;
    private final BigDecimal itemValue;

    public PeriodAttItemInstanceExt(AttItemSpecExt attItemSpecExt, BigDecimal itemValue) {
        this.attItemSpecExt = attItemSpecExt;
        this.itemValue = itemValue;
    }

    public AttItemSpecExt getAttItemSpecExt() { return attItemSpecExt; }
    public BigDecimal getItemValue() { return itemValue; }

    @Override
    public String toString() {
        return "PeriodAttItemInstanceExt{attItemSpec=" + (attItemSpecExt == null ? null : attItemSpecExt.getId())
                + ", itemValue=" + itemValue + '}';
    }
}
