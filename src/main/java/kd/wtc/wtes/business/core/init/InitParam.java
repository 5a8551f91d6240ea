package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * description: 初始化处理参数
 */
public interface InitParam {

    /**
     * 考勤人员
     *
     * @return 考勤人员
     */
    List<Long> getAttPersonIds();

    /**
     * 开始日期
     *
     * @return 开始日期
     */
    LocalDate getStartDate();

    /**
     * 结束日期
     *
     * @return 结束日期
     */
    LocalDate getEndDate();

    /**
     * 执行日期范围
     *
     * @return 执行日期范围
     */
    DisRequest getRequest();

    /**
     * 相关参数
     *
     * @return 相关参数映射
     */
    Map<String, Object> getInitParams();

    /**
     * 返回该任务周期内所涉及的考勤档案中的任职经历id
     *
     * @return 考勤档案
     */
    List<Long> getAttFileBoIdList();

    long getNationalityId();
}
