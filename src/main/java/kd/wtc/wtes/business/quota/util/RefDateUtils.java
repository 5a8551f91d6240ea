/*
 * Builds a map from reference-date id to date for one person, used to resolve cycle reference
 * dates. Base dates come from the attend person model and from the earliest employee start day of
 * the attendance file. SYS_GENG_END_DATE comes from the effect person info; these sources, and the
 * plugin holder, are read from initParams. For each requested id, an AfterQteResolveRefDateEvent
 * is then raised through the QteRefDateResolutionExtPlugin proxy so extensions can replace the
 * date. The returned map also keeps base dates that were not requested.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.qte.refdate.AfterQteResolveRefDateEvent;
import kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.enums.circle.CycRefDateEnum;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonData;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.quota.model.QuotaEmployeeData;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;

public final class RefDateUtils {
    public static Map<Long, Date> getRefDateMap(
            AttendPersonModel attendPerson, AttFileModel attFileModel, long personBid,
            List<Long> expectRefDateIdList, LocalDate baseDate, Map<String, Object> initParams) {
        Map<Long, Date> map = Maps.newHashMapWithExpectedSize(16);
        EffectAttendPersonData effectAttendPersonData = (EffectAttendPersonData) initParams.get("EFF_ATT_PERINFO");
        // The employee data is used without a null check, so initParams must hold
        // FIRST_EMPLOYEE_STARTDAY. QT_EXT_PLUGIN is required in the same way below.
        QuotaEmployeeData employeeData = (QuotaEmployeeData) initParams.get("FIRST_EMPLOYEE_STARTDAY");
        Date workBigDate = null;
        // The start day is looked up by the attendance file bid. It stays null when the map or the
        // entry is missing.
        if (employeeData.getEarlistEmployeeStartDay() != null) {
            workBigDate = employeeData.getEarlistEmployeeStartDay().get(attFileModel.getBid());
        }
        // Each base date is put even when its source object is missing, in which case the entry
        // holds null. When attendPerson is null, no base dates are placed at all.
        if (null != attendPerson) {
            // 先放置基础参考日期
            map.put(CycRefDateEnum.FIRST_WORKING_DATE.getId(),  attendPerson.getEmpEntRel() == null ? null : attendPerson.getEmpEntRel().getFirstStartDate());
            map.put(CycRefDateEnum.WORKING_BEGIN_DATE.getId(), workBigDate);
            map.put(CycRefDateEnum.WORKING_END_DATE.getId(), attendPerson.getEmployee() == null ? null : attendPerson.getEmployee().getEndDate());
            map.put(CycRefDateEnum.EXIT_DATE.getId(), attendPerson.getEmployee() == null ? null : attendPerson.getEmployee().getSysEndDate());
            map.put(CycRefDateEnum.LAST_DATE.getId(), attendPerson.getEmployee() == null ? null : attendPerson.getEmployee().getLastWorkDate());
            map.put(CycRefDateEnum.REGULAR_DATE.getId(), attendPerson.getTrialPeriod() == null ? null : attendPerson.getTrialPeriod().getRegularDate());
            map.put(CycRefDateEnum.JOIN_WORK_DATE.getId(), attendPerson.getPerNonTsProp() == null ? null : attendPerson.getPerNonTsProp().getBeginServiceDate());
            map.put(CycRefDateEnum.MARRIED_DATE.getId(), attendPerson.getPerNonTsProp() == null ? null : attendPerson.getPerNonTsProp().getMarryDate());
            map.put(CycRefDateEnum.CHILD_BIRTH_DATE.getId(), attendPerson.getFertilityInfo() == null ? null : attendPerson.getFertilityInfo().getBirthday());
        }
        if (effectAttendPersonData != null) {
            Map<Long, EffectAttendPersonInfo> effectAttendPersonInfoMap = effectAttendPersonData.getEffectAttendPersonInfoMap();
            EffectAttendPersonInfo effectAttendPersonInfo = null;
            if (effectAttendPersonInfoMap != null) {
                effectAttendPersonInfo = effectAttendPersonInfoMap.get(personBid);
            }
            // The system-generation end date is added only when effect info exists for this person
            // bid.
            if (effectAttendPersonInfo != null) {
                map.put(CycRefDateEnum.SYS_GENG_END_DATE.getId(), effectAttendPersonInfo.getQtFirstEffectDate() == null ? null :  effectAttendPersonInfo.getQtFirstEffectDate());
            }
        }

        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteRefDateResolutionExtPlugin> instance = (WTCPluginProxy) pluginHolder.getPlugin(QteRefDateResolutionExtPlugin.class.getName());
        // Duplicates, nulls and 0 are removed while first-seen order is kept. For example, [3,
        // null, 3, 0, 5] becomes [3, 5].
        List<Long> expectRefDateIdSet = expectRefDateIdList.stream()
                .distinct()
                .filter(Objects::nonNull)
                .filter(ele -> ele != 0)
                .collect(Collectors.toList());
        Object initDataExt = initParams.get("QT_EXT_PARAM");
        for (Long refDateId : expectRefDateIdSet) {
            Date srcRefDate = map.get(refDateId);
            Date refDate = null;
            if (srcRefDate != null) {
                // The event receives a copy, so changes a plugin makes to that Date object do not
                // reach srcRefDate.
                refDate = new Date(srcRefDate.getTime());
            }

            AfterQteResolveRefDateEvent event = new AfterQteResolveRefDateEvent(
                    personBid,
                    attFileModel.getBid(),
                    attFileModel.getId(),
                    baseDate,
                    refDateId,
                    refDate,
                    initDataExt,
                    WTCMaps.unmodifiableMap(initParams));
            instance.invokeReplace(plugin -> plugin.afterResolveRefDate(event));
            // A non-null plugin result wins; otherwise the source date is kept, so a plugin cannot
            // clear a date to null. A requested id with no base date and no plugin result ends up
            // with an explicit null entry.
            map.put(refDateId, event.getRefDate() != null ? event.getRefDate() : srcRefDate);
        }
        return map;
    }
}
