package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieStateListener;

public interface ITieLineExporter extends TieAlarm, TieStateListener {

    /**
     * 状态监听
     *
     * @param oldState 原状态
     * @param newState 新状态
     */
    default void stateChanged(TieState oldState, TieState newState) {
    }

    /**
     * 遇到错误
     *
     * @param entry SubjectEntry
     */
    default void errorOneChain(AttSubject.AttSubjectEntry entry) {
    }

    /**
     * 完成一条链路的迭代
     *
     * @param entry SubjectEntry
     */
    default void finishOneChain(AttSubject.AttSubjectEntry entry) {
    }

    /**
     * 迭代时间（非链路时间）
     * @return 链路起算日缓存
     */
    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    /**
     * 完成一条工作日链路的迭代
     *
     * @deprecated
     * @param entry SubjectEntry
     */
    @Deprecated
    default void finishOneChain(LocalDate entry) {
    }

    /**
     * 清空当前链路缓存的错误日期
     */
    default void clearAfterErrorDate(Long attFileBoId){
    }

}
