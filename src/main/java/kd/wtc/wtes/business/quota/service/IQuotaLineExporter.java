package kd.wtc.wtes.business.quota.service;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;

/**
 *
 * 接口方法调用时间：链执行前<br>
 * {@link QuotaState#SUCCESS 执行成功}后调用{@link #finishOneChain(AttPersonRange)}<br>
 * {@link QuotaState#ERROR 执行出错}调用{@link #errorOneChain(AttPersonRange)}<br>
 * 了解引擎导出器#IQuotaExporter相关声明周期，请先阅读#IQuotaExporter（包括方法含义/实现要求以及事务问题）<br>
 * @注意 事务问题见IQuotaExporter
 */
public interface IQuotaLineExporter extends QuotaAlarm, QuotaStateListener{

    @Override
    default void stateChanged(QuotaState oldState, QuotaState newState) {

    }

    /**
     * @param attSubjectEntry
     */
    default void errorOneChain(AttPersonRange attSubjectEntry){};

    /**
     * 接口引用时间：在 {@link QuotaState#isDone()} 后<br>
     * @param attSubjectEntry
     */
    default void finishOneChain(AttPersonRange attSubjectEntry){};

    /**
     * 返回上次执行定额的日期，计算在{@link #finishOneChain(AttPersonRange)}或{@link #errorOneChain(AttPersonRange)}中[lastQuotaDate,complete)
     * @return 上次执行定额的日期 , key-AttPersonId
     */
    public Map<Long,LocalDate> getLastQuotaDateMap();


}
