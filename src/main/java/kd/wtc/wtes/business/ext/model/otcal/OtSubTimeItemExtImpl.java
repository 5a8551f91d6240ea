/*
 * Exposes an overtime sub-time item to extension code through OtSubTimeItemExt. Begin and end
 * times are read from the wrapped item on every call and are not copied.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtSubTimeItemExt;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;

public class OtSubTimeItemExtImpl implements OtSubTimeItemExt {

    private final OtSubTimeItem otSubTimeItem;

    public OtSubTimeItemExtImpl(OtSubTimeItem otSubTimeItem) {
        this.otSubTimeItem = otSubTimeItem;
    }

    @Override
    public int getBeginTime() {
        return otSubTimeItem.getBeginTime();
    }

    @Override
    public int getEndTime() {
        return otSubTimeItem.getEndTime();
    }
}
