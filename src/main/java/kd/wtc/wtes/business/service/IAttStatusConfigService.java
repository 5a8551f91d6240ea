package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.model.rlra.AttStatusConfigEntity;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤状态配置查询服务接口
 */
public interface IAttStatusConfigService {
    /**
     * <h2>根据指定时间范围及权益期间过滤的A-B历史版本集合查询服务接口</h2>
     * @param startDate		时间范围的起始日
     * @param endDate		时间范围的终止日
     * @return	考勤状态配置的A-B历史版本集合
     */
   @NotNull
    List<AttStatusConfigEntity> listValidHisVersionsInRangeDate(LocalDate startDate, LocalDate endDate);
}
