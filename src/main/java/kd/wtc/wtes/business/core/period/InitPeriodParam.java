package kd.wtc.wtes.business.core.period;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

/**
 * description: 初始化处理参数
 */
public interface InitPeriodParam {

    /**
     * 考勤人员
     *
     * @return 考勤人员
     */
    List<Long> getAttPersonIds();

    /**
     * 返回该任务周期内所涉及的考勤档案中的任职经历id
     *
     * @return 考勤档案
     */
    List<Long> getAttFileBoIdList();

    /**
     * 执行日期范围
     *
     * @return 执行日期范围
     */
    List<PerAttPeriodExt> getPerAttPeriodList();

}
