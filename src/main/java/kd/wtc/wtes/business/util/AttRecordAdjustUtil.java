/*
 * Loads effective, enabled records of the "wtte_revisionmovehis" entity whose entries overlap a
 * date range for the given attendance persons, and expands them into one AttRecordAdjust per
 * entry, per day and per attendance file id. listByAttPersonIdAndRangeDate builds its filters with
 * getQueryCondition and loads the headers. It removes entries for other persons, then passes each
 * header to ListAttRecordAdjustEntity. That method walks each entry's days, limited to the
 * requested range, and calls getAttRecordAdjustEntityList once per day to build the objects. The
 * only shared state is the static helper bound to that entity.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttRecordAdjustUtil {

    /**
     * One static helper shared by every call, so all queries here go against the same entity.
     */
    private static HRBaseServiceHelper revisionMoveHelper = new HRBaseServiceHelper("wtte_revisionmovehis");

    /**
     * 根据考勤人员Id和时间范围加载调整记录
     *
     * @param attPersonIds 考勤人员Id集合
     * @param fromDate     开始日期
     * @param toDate       结束日期
     * @return AttRecordAdjust对象集合
     */
    public static List<AttRecordAdjust> listByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate fromDate,
                                                                      LocalDate toDate) {
        List<AttRecordAdjust> attrecordAdjustList = null;
        DynamicObject[] dynamicObjects = revisionMoveHelper.loadDynamicObjectArray(getQueryCondition(attPersonIds, fromDate, toDate));
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            attrecordAdjustList = new ArrayList<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                // The filters select headers through their entry fields, so a loaded header can
                // still carry entries for persons that were not requested. This removes those
                // entries from the loaded object itself and keeps only entries whose attperson is
                // non-null and in attPersonIds, so later steps always see a person.
                dynamicObject.getDynamicObjectCollection("entryentity").removeIf(entry -> {
                    DynamicObject person = entry.getDynamicObject("attperson");
                    return person == null || !attPersonIds.contains(person.getLong("id"));
                });
                attrecordAdjustList.addAll(ListAttRecordAdjustEntity(dynamicObject, fromDate, toDate));
            }
        }

        // When nothing was loaded or nothing expanded, this returns the immutable
        // Collections.emptyList, so callers must not add to the result in that case.
        return CollectionUtils.isEmpty(attrecordAdjustList) ? Collections.emptyList() : attrecordAdjustList;
    }

    /**
     * 根据动态对象和时间范围，构建AttRecordAdjust对象集合
     *
     * @param dy       动态对象
     * @param fromDate 开始时间
     * @param toDate   结束时间
     * @return AttRecordAdjust对象集合
     */
    private static List<AttRecordAdjust> ListAttRecordAdjustEntity(DynamicObject dy, LocalDate fromDate, LocalDate toDate) {
        List<AttRecordAdjust> attrecordAdjustList = new ArrayList<>(16);
        DynamicObjectCollection dynamicObjectCollection = dy.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return attrecordAdjustList;
        }
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            LocalDate endDate = WTCDateUtils.toLocalDate(dynamicObject.getDate("enddate"));
            LocalDate startDate = WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate"));
            // Entries missing either bound are skipped rather than treated as open-ended.
            if (endDate == null || startDate == null) {
                continue;
            }
            // Both ends are inclusive, and days outside fromDate..toDate are skipped one by one
            // rather than clamped. Example: entry 1st–5th with range 3rd–10th yields the 3rd, 4th
            // and 5th. A start after the end yields nothing.
            for (LocalDate calculateDate = startDate; endDate.compareTo(calculateDate) >= 0; calculateDate = calculateDate.plusDays(1)) {
                if (calculateDate.compareTo(fromDate) < 0 || calculateDate.compareTo(toDate) > 0) {
                    continue;
                }
                attrecordAdjustList.addAll(getAttRecordAdjustEntityList(dynamicObject, calculateDate, dy));
            }
        }
        return attrecordAdjustList;
    }

    /**
     * 根据调整分录动态对象构建指定日期的AttRecordAdjust对象，每个考勤档案一条
     *
     * @param dynamicObject  调整分录动态对象
     * @param calculateDate  计算日期
     * @param dy             调整单据动态对象
     * @return 该日期的调整对象集合
     */
    private static List<AttRecordAdjust> getAttRecordAdjustEntityList(DynamicObject dynamicObject, LocalDate calculateDate, DynamicObject dy) {
        DynamicObject personDynamic = dynamicObject.getDynamicObject("attperson");
        // Stays 0 when the entry has no person, though entries pruned by the caller always have
        // one.
        long attPersonId = 0L;
        if (personDynamic != null) {
            attPersonId = personDynamic.getLong("id");
        }
        DynamicObject item = dynamicObject.getDynamicObject("item");
        long itemId = item != null ? item.getLong("id") : 0L;
        DynamicObject bemoveItem = dynamicObject.getDynamicObject("bemoveitem");
        // When no separate bemoveitem is set, the moved item defaults to the entry's own item, and
        // to 0 when that is also missing.
        long bemoveItemId = bemoveItem != null ? bemoveItem.getLong("id") : itemId;
        String attfileStr = dynamicObject.getString("attfileids");

        List<AttRecordAdjust> attRecordAdjustList = new ArrayList<>(16);
        // An entry with empty attfileids produces no records for that day.
        if (WTCStringUtils.isNotEmpty(attfileStr)) {
            // Each comma-separated id becomes its own record with all other fields equal. Example:
            // "11,,12" gives ids 11, 0 and 12. A non-numeric segment makes Long.parseLong throw
            // NumberFormatException.
            String[] attfileIds = attfileStr.split(",");
            for (String attfileId : attfileIds) {
                AttRecordAdjust attRecordAdjust = AttRecordAdjust.with()
                        .attPersonId(attPersonId)
                        .calculateDate(calculateDate)
                        .bemoveItemId(bemoveItemId)
                        .adjustTrimId(dynamicObject.getLong("id"))
                        .itemId(itemId)
                        .trimType(dynamicObject.getString("trimtype"))
                        .itemUnit(dynamicObject.getString("itemunit"))
                        .value(dynamicObject.getInt("value"))
                        .attfileId(WTCStringUtils.isNotEmpty(attfileId) ? Long.parseLong(attfileId) : 0L)
                        .createTime(dy.getDate("createtime"))
                        .modifier(dy.getLong("modifier.id"))
                        .modifyTime(dy.getDate("modifytime"))
                        .build();

                attRecordAdjustList.add(attRecordAdjust);
            }

        }
        return attRecordAdjustList;

    }

    /**
     * 构建查询条件
     *
     * @return 查询条件
     */
    private static QFilter[] getQueryCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("entryentity.attperson", "in", attPersonIds);
        // Together with the next filter, this is an overlap test: entry start on or before toDate
        // and entry end on or after fromDate.
        QFilter fromDateFilter = new QFilter("entryentity.startdate", "<=", WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.enddate", ">=", WTCDateUtils.toDate(fromDate));
        // Only effective history data whose enable flag is the string "1" is loaded.
        QFilter statusFilter = new QFilter("datastatus", "=", HisDataStatus.EFFECTIVE.code);
        return new QFilter[]{attPersonIdsFilter, fromDateFilter, toDateDateFilter, statusFilter, new QFilter("enable", "=", "1")};
    }
}
