package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateListener;

public interface ITieExporter extends TieAlarm, TieStateListener  {

    /**
     * 设置请求上下文环境
     * @param request TieRequest
     */
    void setTieRequest(TieRequest request);

    /**
     * 设置参与迭代主体
     *
     * @param subjects 主体（人）集合
     */
    void setAttSubjects(List<AttSubject> subjects);

    /**
     * 设置无需参与迭代的排除人员
     *
     * @param excludes 排除主体（人）集合
     */
    default void setAttExcludeSubjects(List<AttExcludeSubject> excludes) {
    }

    /**
     * 主体维度完成处理（完成所有链路的处理）
     * @param subject AttSubject
     */
    void finishOneLine(AttSubject subject);

    /**
     * 主体维度处理失败（处理某个链路失败就终止整个主体的迭代）
     * @param subject AttSubject
     */
    void errorOneLine(AttSubject subject);

    /**
     * 未完成初始化链路集合（加工节点维度创建，适合加工节点独立设置开始日期）
     *
     * @param subject AttSubject
     * @return 链路集合（处于激活状态的链路）
     */
    ITieLineExporter  newLineExporter(AttSubject subject);

    /**
     * 获取链路初始化数据缓存内容
     * @return 链路起算日缓存
     */
    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();
    /**
     * 获取链路错误日缓存
     * @return 链路错误日缓存
     */
    Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap();


    /**
     * 返回导出内容的结果（包含领域与应用）
     *
     * @return 结果集
     */
    default List<WTCCalTaskDetailEntity> getResult() {
        return Collections.emptyList();
    }

    /**
     * 把参与迭代计算的对象中，标记人员id，将中间计算结果以异常结果写入子任务记录
     * @param personIds 参与初始化校验和参与迭代计算的人
     * @param msg 异常结果msg
     */
    void updateSubErrorResult(Set<Long> personIds, String msg);

    /**
     * 设置初始化结果缓存
     * @param initDataContainer 初始化内容
     */
    void setInitMap(Map<String, Object> initDataContainer);

}
