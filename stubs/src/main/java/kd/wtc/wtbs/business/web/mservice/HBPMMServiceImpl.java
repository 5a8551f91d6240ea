// Stand-in for the WTC gateway to the HBPM service (kd.wtc.wtbs): version rows of positions ("hbpm_positionhr") from the entity store.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class HBPMMServiceImpl {

    private static final HBPMMServiceImpl INSTANCE = new HBPMMServiceImpl();

    public static HBPMMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The usable versions (see WTCHisServiceHelper) of the objects whose validity overlaps [from, to]. */
    public List<DynamicObject> queryPositionHisVersion(Date from, Date to, Collection<Long> boIds) {
        List<DynamicObject> list = new ArrayList<>(16);
        if (boIds == null || boIds.isEmpty()) {
            return list;
        }
        QFilter f = WTCHisServiceHelper.validWithoutEnableQFilter();
        f.and(new QFilter("boid", "in", boIds));
        if (to != null) {
            f.and(new QFilter("bsed", "<=", to));
        }
        if (from != null) {
            f.and(new QFilter("bsled", ">=", from));
        }
        for (DynamicObject row : new HRBaseServiceHelper("hbpm_positionhr").loadDynamicObjectArray(new QFilter[]{f})) {
            list.add(row);
        }
        return list;
    }
}
