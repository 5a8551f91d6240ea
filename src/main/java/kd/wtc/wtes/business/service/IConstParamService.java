package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.model.ConstParam;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 常量参数查询服务接口
 */
public interface IConstParamService {
    /**
     * <h2>根据指定时间范围过滤的A-B历史版本集合查询服务接口</h2>
     * @param startDate		时间范围的起始日
     * @param endDate		时间范围的终止日
     * @return	常量参数的A-B历史版本集合
     */
   @NotNull
    List<ConstParam> listValidHisVersionsInRangeDate(LocalDate startDate, LocalDate endDate);
}
