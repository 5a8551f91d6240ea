package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 核算方案查询服务接口
 */
public interface IAccountPlanService {

    /**
     * <h2>根据指定考勤人员以及所属考勤期间的时间范围查询核算方案集合服务接口</h2>
     *
     * @param startDate         时间段开始时间
     * @param endDate           时间段结束时间
     * @param attPersonId       员工的考勤档案Id
     * @param attPeriodTable    要处理的考勤期间
     * @return 核算方案集合
     */
    @NotNull
    List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate startDate, LocalDate endDate, Long attPersonId, AttPeriodTable attPeriodTable);
}
