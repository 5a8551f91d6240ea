// Stand-in for the WTC gateway to the HBJM service (kd.wtc.wtbs): version rows of jobs ("hbjm_jobhr") from the entity store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class HBJMMServiceImpl {

    private static final HBJMMServiceImpl INSTANCE = new HBJMMServiceImpl();

    public static HBJMMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The usable versions (see WTCHisServiceHelper) of the objects whose validity overlaps [from, to]. */
    public List<DynamicObject> getJobVersionChangeInfoByEventId(Date from, Date to, Collection<Long> boIds) {
        return WTCHisServiceHelper.versionsOverlapping("hbjm_jobhr", from, to, boIds);
    }
}
