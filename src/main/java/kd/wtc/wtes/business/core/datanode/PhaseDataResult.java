/*
 * Exposes one executed phase as its identity, its status and the ordered results of its executed
 * steps. The default getPhaseLeafDataNodes concatenates every step's nodes in step order and then
 * keeps only those whose isLeafInPhase is true. Its output therefore depends on node
 * implementations setting that flag.
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieStatus;

/**
 * 阶段数据结果
 */
public interface PhaseDataResult<T extends ITieDataNode<T>> {

        /**
         * 该阶段内所有执行过的步骤结果
         *
         * @return list of StepDataResult
         */
        List<StepDataResult<T>> getStepDataResults();

        /**
         * 该阶段内所有步骤结果中在阶段内为尾节点的数据节点
         *
         * @return list of T
         */
        default List<T> getPhaseLeafDataNodes() {
                List<StepDataResult<T>> stepDataResults = getStepDataResults();
                // A phase with no executed steps yields an immutable empty list; otherwise the
                // filtered result is a new list.
                if (stepDataResults.isEmpty()) {
                        return Collections.emptyList();
                }
                List<T> phaseResult = new LinkedList<>();
                for (StepDataResult<T> stepDataResult : stepDataResults) {
                        phaseResult.addAll(stepDataResult.getDataNodes());
                }
                return phaseResult.stream().filter(ITieDataNode::isLeafInPhase).collect(Collectors.toList());
        }

        /**
         * 获取阶段的唯一编码
         *
         * @return 阶段编码
         */
        String getNumber();

        /**
         * 获取阶段的运行结果
         *
         * @return TieStatus
         */
        TieStatus getResultStatus();

        /**
         * 获取阶段的名称
         *
         * @return 阶段名称
         */
        String getName();

        /**
         * 获取阶段ID
         *
         * @return 阶段ID
         */
        Long getId();
}
