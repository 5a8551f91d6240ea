package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigEntity;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤项目标签配置查询服务接口
 */
public interface IAttItemLabelConfigService {
    /**
     * <h2>根据指定时间范围及权益期间过滤的A-B历史版本集合查询服务接口</h2>
     * @param startDate		时间范围的起始日
     * @param endDate		时间范围的终止日
     * @return	考勤项目标签配置的A-B历史版本集合
     */
   @NotNull
    List<AttItemLabelConfigEntity> listValidHisVersionsInRangeDate(LocalDate startDate, LocalDate endDate);
}
