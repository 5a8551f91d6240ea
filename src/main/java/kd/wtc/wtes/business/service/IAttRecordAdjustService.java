package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤记录修订查询服务接口
 */
public interface IAttRecordAdjustService {
    /**
     * <h2>根据指定考勤人员以及所属考勤期间的时间范围查询考勤记录修订集合服务接口</h2>
     * @param attPersonIds	考勤档案集合
     * @param startDate		时间范围的起始日
     * @param endDate		时间范围的终止日
     * @return				考勤记录修订集合
     */
	@NotNull
    List<AttRecordAdjust> listByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate startDate, LocalDate endDate);

  	/**
  	 * <h2>根据指定考勤人员以及所属考勤期间的时间范围、考勤期间表查询整理后的排班记录、考勤记录修订集合、勾选记录集合的包装类</h2>
  	 * @param attPersonIds	考勤档案集合
  	 * @param startDate		时间范围的起始日
  	 * @param endDate		时间范围的终止日
  	 * @param periodTable	考勤期间表
  	 * @return				整理后的排班记录、考勤记录修订集合、勾选记录集合的包装类
  	 */
	@NotNull
	AttRecordTrim listRecordByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate startDate, LocalDate endDate, AttPeriodTable periodTable);
}
