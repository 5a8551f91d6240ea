package kd.wtc.wtes.business.core.chain;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.common.lang.Nullable;

/**
 * 张弛执行器，用于执行指定的张弛元素
 * @param <T>
 */
public interface TieExecutor<T extends ITieDataNode<T>> {

    /** 获取执行器tag
     * @return 执行器tag
     */
    String getExecutorTag();

    void execute();

    /**  执行器内部设置的一组变量，各种运行临时数据可以放在这里
     * @return 执行器内部设置的一组变量
     */
    Map<String, Object> getExecutorVariable();

    /** 执行器最终的结果，可以来自中间执行器的结果。
     * @return 执行器最终的结果
     */
    List<T> getResultDataNodes();

    /** 执行器结果的状态
     * @return 执行器结果的状态
     */
    TieStatus getResultStatus();

    /**
     * 判断执行结果是否成功
     * @return true表示成功
     */
    default boolean isSuccess() {
        return getResultStatus() == TieStatus.SUCCESS;
    }

    /**
     * 判断执行结果是否出错
     * @return true 表示出错
     */
    default boolean isError() {
        return getResultStatus() == TieStatus.ERROR;
    }

    /**
     * 判断执行结果是否为过滤掉的
     * @return true 表示过滤掉
     */
    default boolean isExclusion() {
        return getResultStatus() == TieStatus.EXCLUSION;
    }

    /**
     * 判断执行结果是否为未知
     * @return true 表示未知
     */
    default boolean isUnknown() {
        return getResultStatus() == TieStatus.UNKNOWN;
    }

    /**
     * 获取当前执行器所对应的执行器名称
     * @return 张弛步骤名称或张弛阶段名称
     */
    String getExecutorName();

    /**
     * 获取张弛消息
     * @return 张弛消息
     */
    @Nullable List<TieMessage> getTieMessages();

    CalReportParaHolder getReportPara();
}
