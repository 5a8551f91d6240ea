// Stand-in for the WTC attendance-file service (kd.wtc.wtbs): attendance-file versions ("wtp_attfilebase") by bo or person, without permission checks.
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileStore;

/** Versions as described in AttFileStore; "up to endDate" means versions that begin on or before endDate. */
public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /** The filter of the files the current user may see: there is no sign-in here, so every file. */
    public static QFilter getPermRuleQFilter() {
        return QFilter.all();
    }

    public static List<DynamicObject> queryAttFilesByAttFileBoIdsWithOutAuthCheck(Collection<Long> attFileBoIds, Date endDate) {
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(AttFileStore.boIds(attFileBoIds));
        AttFileStore.overlap(filters, null, endDate);
        return AttFileStore.validVersions(filters);
    }

    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> attPersonIds, Date endDate) {
        return queryAttFilesWithOutAuthCheck(attPersonIds, null, endDate);
    }

    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> attPersonIds, Date startDate, Date endDate) {
        if (attPersonIds == null || attPersonIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(AttFileStore.persons(attPersonIds));
        AttFileStore.overlap(filters, startDate, endDate);
        return AttFileStore.validVersions(filters);
    }

    /** The discarded versions of the bos that begin on or before endDate. */
    public static List<DynamicObject> queryDiscardAttFilesByAttFileBoIds(Collection<Long> attFileBoIds, Date endDate) {
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(AttFileStore.boIds(attFileBoIds));
        AttFileStore.overlap(filters, null, endDate);
        return AttFileStore.discardedVersions(filters);
    }
}
