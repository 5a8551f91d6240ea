package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤单据时间段查询服务接口
 */
public interface IAttBillTimeBucketService {
    /**
     * <h2>根据指定考勤人员以及所属考勤期间的排班结果承载模型以及初始化参数模型查询考勤单据时间桶集合服务接口</h2>
     * @param initParam		初始化参数模型
     * @param shiftTable	排班结果承载模型
     * @return				考勤单据时间桶集合
     */
	@NotNull
	List<AttBillTimeBucket> listByAttPersonIdAndRangeDate(InitParam initParam, ShiftTable shiftTable);
}
