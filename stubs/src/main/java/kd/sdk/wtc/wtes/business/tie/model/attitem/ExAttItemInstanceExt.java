// Stand-in for the Cosmic SDK exception attendance-item value shown to exception extensions; the engine subclasses it.
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.math.BigDecimal;

public abstract class ExAttItemInstanceExt extends AttItemInstanceExt {
    protected ExAttItemInstanceExt(AttItemSpecExt attItemSpecExt, BigDecimal itemValue, BigDecimal day,
                                   BigDecimal secondDecimal) {
        super(attItemSpecExt, itemValue, day, secondDecimal);
    }
}
