// Stand-in for the WTC gateway to the HAOS service (kd.wtc.wtbs): version rows of admin organisations and companies ("haos_adminorghr") from the entity store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class HAOSMServiceImpl {

    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The usable versions (see WTCHisServiceHelper) of the objects whose validity overlaps [from, to]. */
    public List<DynamicObject> batchGetOrgInfo(Date from, Date to, Collection<Long> boIds) {
        return WTCHisServiceHelper.versionsOverlapping("haos_adminorghr", from, to, boIds);
    }
}
