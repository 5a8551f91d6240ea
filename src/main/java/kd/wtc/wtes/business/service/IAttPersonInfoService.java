/*
 * Declares two lookups of attendance person data: a history model over a start-to-end date range,
 * and effective person info keyed by person id for a date period string.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;

public interface IAttPersonInfoService
{
    /**
     * 考勤人员模型的获取方法
     * @param attPersonIdList
     */
    AttendPersonHisResult getAttendPersonModelResult(List<Long> attPersonIdList, LocalDate startDate, LocalDate endDate);

    Map<Long, EffectAttendPersonInfo> getEffectAttendPerson(List<Long> attPersonIdList, String datePeriod);
}
