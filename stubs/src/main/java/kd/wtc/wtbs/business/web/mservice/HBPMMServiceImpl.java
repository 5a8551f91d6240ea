// Stand-in for the WTC gateway to the HBPM service (kd.wtc.wtbs): version rows of positions ("hbpm_positionhr") from the entity store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class HBPMMServiceImpl {

    private static final HBPMMServiceImpl INSTANCE = new HBPMMServiceImpl();

    public static HBPMMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The usable versions (see WTCHisServiceHelper) of the objects whose validity overlaps [from, to]. */
    public List<DynamicObject> queryPositionHisVersion(Date from, Date to, Collection<Long> boIds) {
        return WTCHisServiceHelper.versionsOverlapping("hbpm_positionhr", from, to, boIds);
    }
}
