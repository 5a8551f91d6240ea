package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.model.rlra.PunchCardTagEntity;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 打卡标签查询服务接口
 */
public interface IPunchCardTagService {
    /**
     * <h2>根据指定时间范围过滤的A-B历史版本集合查询服务接口</h2>
     * @param startDate		时间范围的起始日
     * @param endDate		时间范围的终止日
     * @return	打卡标签的A-B历史版本集合
     */
   @NotNull
    List<PunchCardTagEntity> listValidHisVersionsInRangeDate(LocalDate startDate, LocalDate endDate);
}
