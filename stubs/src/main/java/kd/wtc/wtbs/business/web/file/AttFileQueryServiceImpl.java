// Stand-in for the WTC attendance-file query service (kd.wtc.wtbs): attendance-file versions ("wtp_attfilebase") by query parameters.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * There is no sign-in here, so permission checks let every file through (the custom-permission query is the plain
 * query). A query returns the usable, not discarded versions (see AttFileStore) valid on some day of
 * [startDate, endDate], of the persons, bos and ids asked (an empty set finds nothing, a null set is no limit),
 * passing the extra filter, whose attendance status is one of attStatus (null: any).
 */
public class AttFileQueryServiceImpl implements IAttFileQueryService {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<DynamicObject> none = new ArrayList<>(0);
        if (param == null) {
            return none;
        }
        List<QFilter> filters = new ArrayList<>(6);
        if (param.getAttPersonSetIds() != null) {
            if (param.getAttPersonSetIds().isEmpty()) {
                return none;
            }
            filters.add(AttFileStore.persons(param.getAttPersonSetIds()));
        }
        if (param.getSetBoIds() != null) {
            if (param.getSetBoIds().isEmpty()) {
                return none;
            }
            filters.add(AttFileStore.boIds(param.getSetBoIds()));
        }
        if (param.getSetIds() != null) {
            if (param.getSetIds().isEmpty()) {
                return none;
            }
            filters.add(new QFilter("id", "in", param.getSetIds()));
        }
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        AttFileStore.overlap(filters, param.getStartDate(), param.getEndDate());
        return AttFileStore.byAttendStatus(AttFileStore.validVersions(filters), param.getAttStatus());
    }

    @Override
    public List<DynamicObject> queryAttFiles(List<AttFileQueryParam> params) {
        List<DynamicObject> all = new ArrayList<>(16);
        if (params != null) {
            for (AttFileQueryParam p : params) {
                all.addAll(queryAttFiles(p));
            }
        }
        return AttFileStore.distinct(all);
    }

    @Override
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        return queryAttFiles(param);
    }

    /** The version row with that id (whatever its state), or null. */
    @Override
    public DynamicObject queryOneAttFile(String properties, long attFileId) {
        return new HRBaseServiceHelper(AttFileStore.ENTITY).loadSingle(attFileId);
    }
}
