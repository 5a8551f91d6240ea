package kd.wtc.wtes.business.quota.service;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;

/**
 * 定额结果输出引擎<br>
 *     引擎生命周期描述：
 *     1、调用一次{@link #setQuotaRequest(QuotaRequest)}来设置定额引擎的请求以及请求包含的信息<br>
 *     2、引擎开始执行后（{@link #setAttPersonRanges(List)} 后），调用一次{@link #newLineExporter(AttPersonRange)} 获取LineExporter（链导出器）
 *     3、链将结果输出给链导出器{@link #newLineExporter(AttPersonRange)}（或者报答ERROR），调用一次销毁链导出器{@link IQuotaLineExporter#finishOneChain(AttPersonRange)}）或 {@link IQuotaLineExporter#errorOneChain(AttPersonRange)}Error<br>
 *  注意：同一个引擎链串行执行<br>
 *        不同引擎的链并行执行<br>
 */
public interface IQuotaExporter extends QuotaAlarm, QuotaStateListener {


    /**
     * 接口方法调用时间：引擎启动前
     *   --请求的信息
     * @param request
     */
    void setQuotaRequest(QuotaRequest request);

    /**
     *
     * 接口方法调用时间：引擎启动前
     *  --期间范围
     * @param attPersonRanges
     */
    void setAttPersonRanges(List<AttPersonRange> attPersonRanges);

    /**
     * 接口方法调用时段：引擎启动前<br>
     * 设置人员不参与定额计算，详见人员核算范围表字段排除定额计算
     */
    default void setAttExcludeSubjects(List<AttPersonRange> attExcludeSubjects){};

    /**
     * 接口方法调用时间：在 {@link kd.wtc.wtes.business.quota.QuotaState#isDone()} 后<br>
     * @param attSubjectEntry
     */
    void finishOneLine(AttPersonRange attSubjectEntry);

    /**
     * 接口方法调用时间：在{@link #finishOneLine} 出现异常时调用，或者{@link kd.wtc.wtes.business.quota.QuotaState#isDone()} == false<br>
     * @param attSubjectEntry
     */
    void errorOneLine(AttPersonRange attSubjectEntry);

    /**
     *  --事务问题由自定义Line来处理
     *  --接口方法调用时间：引擎启动中
     *  --每一条定额链需要缓存的数据都是先缓存在Line中，等待 {@link #finishOneLine(AttPersonRange)} 或 {@link #errorOneLine(AttPersonRange)} 时统一处理<br>
     * @param attSubjectEntry
     * @return
     */
    public IQuotaLineExporter newLineExporter(AttPersonRange attSubjectEntry);

    /**
     * 返回上次执行定额的日期，计算在{@link #newLineExporter(AttPersonRange)}中[lastQuotaDate,complete)
     * @return 上次执行定额的日期 , key-AttPersonId
     */
    public Map<Long,LocalDate> getLastQuotaDateMap();

    /**
     * 返回每个人执行失败的日期，计算在{@link #newLineExporter(AttPersonRange)}中
     * @return  每个人执行失败的日期 , key-AttPersonId
     */
    public Map<Long,LocalDate> getErrorDateMap();

    /**
     * 调用时机：{@link #newLineExporter(AttPersonRange)}前，且在仅有调用一次{@link #newLineExporter(AttPersonRange)}的子类需要覆写此方法
     * 是否需要加载初始参数，用于满足 {@link #errorOneLine(AttPersonRange)} 前使用
     * @return
     */
    public default boolean loadInitParamsBeforeErrorOnLine(){
        return Boolean.FALSE;
    }

    /**
     * 本期定额处理结果信息
     * 约定：由业务方决定覆写方法
     * @return
     */
    public default List<WTCCalTaskDetailEntity> getResult(){
        return Collections.emptyList();
    }


    /**
     * 设置执行异常
     * @param attPersonIds
     * @param errorMsg
     */
    public void updateSubErrorResult(Set<Long> attPersonIds,String errorMsg);

    public default void setInitParams(Map<String,Object> initParams){};

}
