/*
 * Defines the read API over one processing run: per-run metadata, the ordered list of executed
 * phase results, and the data nodes those phases produced. Default methods navigate that list
 * either by position or by phase number, and the two static helpers flatten phases into steps and
 * steps into data nodes, keeping list order. Every navigation method reads getPhaseDataResults, so
 * an implementation that returns an empty phase list makes all of them return empty lists or empty
 * Optionals. Phase numbers are matched with String equals.
 */
package kd.wtc.wtes.business.core.datanode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.common.util.Assert;

/**
 * Description: 数据结果包
 */
public interface DataPackage<T extends ITieDataNode<T>> {

        /**
         * 拆装结果包为空
         *
         * @return padEmptyDataPackage
         */
        boolean isEmptyDataPackage();

        /**
         * 设置需要返回的空的dataPackage
         *
         * @param padEmptyDataPackage
         */
        void setEmptyDataPackage(boolean padEmptyDataPackage);

        /**
         * 获取本次处理的所有结果
         *
         * @return List of T
         */
        List<T> getAllDataNodes();

        /**
         * 获取所有执行过的阶段结果
         *
         * @return List of PhaseDataResult
         */
        List<PhaseDataResult<T>> getPhaseDataResults();

        /**
         * 获取本次处理的版本号
         *
         * @return String
         */
        String getVersion();

        /**
         * 获取处理的考勤人员id
         *
         * @return id
         */
        long getAttPersonId();

        /**
         * 获取本次处理的日期
         *
         * @return LocalDate
         */
        LocalDate getChainDate();

        /**
         * 获取本次执行结果状态
         *
         * @return TieStatus
         */
        TieStatus getResultStatus();

        /**
         * 获取处理方案的标识对象
         *
         * @return TieSchemeIdentity
         */
        TieSchemeIdentity getTieSchemeIdentity();

        /**
         * 获第一个阶段的数据包，如果没有数据包，返回empty
         *
         * @return Optional
         */
        default Optional<PhaseDataResult<T>> getFirstPhaseResult() {
                List<PhaseDataResult<T>> phaseDataResults = getPhaseDataResults();
                // An empty list yields Optional.empty rather than an index error.
                if (phaseDataResults.isEmpty()) {
                        return Optional.empty();
                }
                return Optional.of(phaseDataResults.get(0));
        }

        /**
         * 获取第一个阶段的第一个步骤的结果，如果没有，返回empty
         *
         * @return Optional
         */
        default Optional<StepDataResult<T>> getFirstStepResult() {
                // Optional.map turns the null returned for a phase with no steps into
                // Optional.empty, so callers see empty both when there is no phase and when the
                // first phase has no steps.
                return getFirstPhaseResult().map(phaseDataResult -> {
                        List<StepDataResult<T>> stepDataResults = phaseDataResult.getStepDataResults();
                        if (stepDataResults.isEmpty()) {
                                return null;
                        }
                        return stepDataResults.get(0);
                });
        }

        /**
         * 获取最后执行过的阶段结果，如果没有，返回empty
         *
         * @return Optional
         */
        default Optional<PhaseDataResult<T>> getLastPhaseResult() {
                List<PhaseDataResult<T>> phaseDataResults = getPhaseDataResults();
                if (phaseDataResults.isEmpty()) {
                        return Optional.empty();
                }
                // This is the last phase in execution order, which may be a phase that is still
                // running.
                return Optional.of(phaseDataResults.get(phaseDataResults.size() - 1));
        }

        /**
         * 获取执行的最后一个阶段的最后一个步骤，如果没有，返回empty
         *
         * @return Optional
         */
        default Optional<StepDataResult<T>> getLastStepResult() {
                // Uses the same null-to-empty mapping as getFirstStepResult; the step returned may
                // still be UNKNOWN, unlike in getLastExecutedStepResult.
                return getLastPhaseResult().map(phaseDataResult -> {
                        List<StepDataResult<T>> stepDataResults = phaseDataResult.getStepDataResults();
                        if (stepDataResults.isEmpty()) {
                                return null;
                        }
                        return stepDataResults.get(stepDataResults.size() - 1);
                });
        }

        /**
         * 获取执行过的最后一个步骤
         *
         * @return Optional
         */
        default Optional<StepDataResult<T>> getLastExecutedStepResult() {
                return getLastPhaseResult().map(phaseDataResult -> {
                        List<StepDataResult<T>> stepDataResults = phaseDataResult.getStepDataResults();
                        if (stepDataResults.isEmpty()) {
                                return null;
                        }
                        // Scans backward from the last step and returns the first one whose status
                        // is not UNKNOWN; for statuses [X, Y, UNKNOWN] the step with Y is
                        // returned. If every step is UNKNOWN the null becomes Optional.empty. Only
                        // the last phase is searched, so a finished step in an earlier phase is
                        // never returned.
                        for (int i = stepDataResults.size( ) - 1; i >= 0; i--) {
                                StepDataResult<T> stepDataResult = stepDataResults.get(i);
                                if (stepDataResult.getResultStatus( ) != TieStatus.UNKNOWN) {
                                        return stepDataResult;
                                }
                        }
                        return null;
                });
        }

        /**
         * 获取指定阶段之前的所有结果
         *
         * @param phaseNumber 指定阶段的编号
         * @return list of PhaseDataResult
         */
        default List<PhaseDataResult<T>> getPhaseResultsBeforePhase(String phaseNumber) {
                Assert.nonNull(phaseNumber, "phaseNumber");
                // Collects phases in order until the first phase whose number matches; for phases
                // [A, B, C] and "B" the result is [A], and for "A" it is empty.
                List<PhaseDataResult<T>> results = new LinkedList<>();
                for (PhaseDataResult<T> phaseDataResult : getPhaseDataResults()) {
                        if (!phaseDataResult.getNumber().equals(phaseNumber)) {
                                results.add(phaseDataResult);
                        } else {
                                return results;
                        }
                }
                // Reached only when no phase matches, so an unknown number gives an empty list
                // rather than every phase.
                return Collections.emptyList();
        }

        /**
         * 获取指定阶段之前的所有数据节点
         *
         * @param phaseNumber 指定阶段的编号
         * @return list of T
         */
        default List<T> getDataNodesBeforePhase(String phaseNumber) {
                // Returns the nodes of every step in the preceding phases, not only the leaf
                // nodes.
                List<PhaseDataResult<T>> results = getPhaseResultsBeforePhase(phaseNumber);
                return getDataNodesInPhaseResults(results);
        }

        /**
         * 获取指定阶段的所有数据结果，可能为空（phase没有被命中）
         *
         * @param phaseNumber 指定阶段的编号
         * @return Optional
         */
        default Optional<PhaseDataResult<T>> getPhaseResultByPhaseNumber(String phaseNumber) {
                // Returns the first phase with the given number, or empty when that phase was not
                // executed; a null phaseNumber matches nothing because String equals(null) is
                // false.
                return getPhaseDataResults().stream()
                        .filter(phaseDataResult -> phaseDataResult.getNumber().equals(phaseNumber)).findFirst();
        }

        /**
         * 根据指定阶段的编号，获取该阶段的所有数据结果
         *
         * @param phaseNumber 指定阶段的编号
         * @return list of T
         */
        default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
                Assert.nonNull(phaseNumber, "phaseNumber");
                Optional<PhaseDataResult<T>> phaseResult = getPhaseResultByPhaseNumber(phaseNumber);
                // A fresh mutable list, which stays empty when the phase was not executed.
                List<T> dataNodes = new LinkedList<>();
                phaseResult.ifPresent(result -> {
                        dataNodes.addAll(getDataNodesInStepResults(result.getStepDataResults()));
                });
                return dataNodes;
        }

        /**
         * 获取指定阶段之后的所有结果
         *
         * @param phaseNumber 指定阶段的编号
         * @return list of PhaseDataResult
         */
        default List<PhaseDataResult<T>> getPhaseResultsAfterPhase(String phaseNumber) {
                Assert.nonNull(phaseNumber, "phaseNumber");
                List<PhaseDataResult<T>> results = new LinkedList<>();
                List<PhaseDataResult<T>> phaseDataResultList = getPhaseDataResults();
                if (!phaseDataResultList.isEmpty()) {
                        // Starts the iterator past the last element, so hasPrevious walks the
                        // phases from last to first.
                        ListIterator<PhaseDataResult<T>> iterator =
                                phaseDataResultList.listIterator(phaseDataResultList.size());
                        while (iterator.hasPrevious()) {
                                PhaseDataResult<T> phaseDataResult = iterator.previous();
                                // Phases are added while walking backward, so the result is in
                                // reverse execution order: for [A, B, C] and "A" it is [C, B]. The
                                // cut point is the last phase with a matching number.
                                if (!phaseDataResult.getNumber().equals(phaseNumber)) {
                                        results.add(phaseDataResult);
                                } else {
                                        return results;
                                }
                        }
                }
                // Also returned when no phase matches, so an unknown number gives an empty list.
                return Collections.emptyList();
        }

        /**
         * 获取指定阶段之后的所有数据节点
         *
         * @param phaseNumber 指定阶段的编号
         * @return list of T
         */
        default List<T> getDataNodesAfterPhase(String phaseNumber) {
                List<PhaseDataResult<T>> results = getPhaseResultsAfterPhase(phaseNumber);
                // Nodes follow the reversed phase order from getPhaseResultsAfterPhase, with steps
                // inside each phase in their own order.
                return getDataNodesInPhaseResults(results);
        }

        /**
         * 获取所有阶段结果中的数据节点
         *
         * @param phaseDataResults 所有阶段结果
         * @return list of T
         */
        static <T extends ITieDataNode<T>> List<T> getDataNodesInPhaseResults(
                List<PhaseDataResult<T>> phaseDataResults) {
                // Empty input returns an immutable empty list; any other input returns a new
                // mutable list.
                if (phaseDataResults.isEmpty()) {
                        return Collections.emptyList();
                }
                List<T> dataNodes = new LinkedList<>();
                for (PhaseDataResult<T> result : phaseDataResults) {
                        dataNodes.addAll(getDataNodesInStepResults(result.getStepDataResults()));
                }
                return dataNodes;
        }

        /**
         * 获取所有步骤中的中的数据节点
         *
         * @param stepDataResults 所有步骤结果
         * @return list of T
         */
        static <T extends ITieDataNode<T>> List<T> getDataNodesInStepResults(
                List<StepDataResult<T>> stepDataResults) {
                // Empty input returns an immutable empty list; any other input returns a new
                // mutable list.
                if (stepDataResults.isEmpty()) {
                        return Collections.emptyList();
                }
                List<T> dataNodes = new LinkedList<>();
                for (StepDataResult<T> result : stepDataResults) {
                        // Concatenates each step's nodes in step order without removing
                        // duplicates, so a node listed by two steps appears twice.
                        dataNodes.addAll(result.getDataNodes());
                }
                return dataNodes;
        }

        /**
         * 获取指定阶段、指定步骤内的数据节点
         *
         * @param phaseNumber phaseNumber
         * @param stepNumber  stepNumber
         * @return list of T
         */
        default List<T> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
                Assert.nonNull(phaseNumber, "phaseNumber");
                Assert.nonNull(stepNumber, "stepNumber");
                // A node is kept when its own step identity's number equals stepNumber, whichever
                // step result listed it.
                return getDataNodesByPhaseNumber(phaseNumber).stream()
                        .filter(dataNode -> dataNode.getStepIdentity().getNumber().equals(stepNumber))
                        .collect(Collectors.toList());
        }
}
