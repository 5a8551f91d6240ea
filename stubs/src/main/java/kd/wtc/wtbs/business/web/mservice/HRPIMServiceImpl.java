// Stand-in for the WTC gateway to the HR person service (kd.wtc.wtbs): reads person-side rows ("hrpi_*") from the entity store.
package kd.wtc.wtbs.business.web.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The rows of the entity that pass the filter, with the listed fields. */
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        QFilter[] filters = filter == null ? new QFilter[0] : new QFilter[]{filter};
        return new HRBaseServiceHelper(entity).query(fields, filters);
    }
}
