/*
 * Defines the intermediate result package of a quota run. It holds an ordered list of phase
 * results, each containing ordered step results whose data nodes are the output, along with a
 * person id, version, chain date, overall status and scheme. The default methods navigate this
 * structure by position or by phase and step number. When nothing matches they return an empty
 * Optional or an empty list. Node lists collected across phases keep phase order, then step order,
 * except for after-phase lookups, which walk the phases backwards from the last.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtbs.common.model.Extendable;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.common.util.Assert;

/**
 * 额度假期算法中级数据包
 */
public interface QuotaDataPackage<T extends IQuotaDataNode<T>> extends QuotaPoisonPillObj,Extendable {
    /**
     * 一行考勤档案数据流转结束
     */
    int mask_line_bo_run_end = 1;
    /**
     * 每轮行数据流转结束
     */
    int mask_line_run_end = 2;

    String ext_key_qt_runtime_cache = "ext_key_qt_runtime_cache";

    String ext_key_line_all_bo = "ext_key_line_all_bo";
    String ext_key_line_one_bo = "ext_key_line_one_bo";

    /**
     * 判断额度数据包是否为空
     * @return true：空
     */
    boolean isEmptyDataPackage();

    /**
     * 设置 额度数据包是否为空
     * @param emptyDataPackage 是否为空
     */
    void setEmptyDataPackage(boolean emptyDataPackage);

    /**
     * 返回数据包中所有的数据结构树的数据节点
     */
    List<T> getAllDataNodes();

    /**
     * 返回数据结果集
     * 注：
     * 1 返回的数据结果集之间存在一定的逻辑顺序
     * 2 集合中的一个元素代表了数据结果集中的阶段结果集，因此也是一个天然的父子关系结构。
     * 3 这种顺序是：最后一个元素代表了最后一个阶段的结果集。
     */
    List<QuotaPhaseDataResult<T>> getPhaseDataResults();

    /**
     * 返回版本
     */
    String getVersion();

    /**
     * 返回当前人员Id
     */
    long getAttPersonId();

    /**
     * 返回链日期
     */
    LocalDate getChainDate();

    /**
     * 返回额度算法中间结果包的总体的状态
     */
    TieStatus getResultStatus();

    /**
     * 额度算法方案
     */
    TieSchemeIdentity getQuotaSchemeIdentity();

    /**
     * The first phase is at position 0 of getPhaseDataResults. An empty list gives an empty
     * Optional.
     */
    default Optional<QuotaPhaseDataResult<T>> getFirstPhaseResult() {
        List<QuotaPhaseDataResult<T>> quotaPhaseDataResults = getPhaseDataResults();
        if (quotaPhaseDataResults.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(quotaPhaseDataResults.get(0));
    }

    /**
     * Returning null inside map yields an empty Optional, so a first phase with no steps looks the
     * same as having no phases.
     */
    default Optional<QuotaStepDataResult<T>> getFirstStepResult() {
        return getFirstPhaseResult().map(quotaPhaseDataResult -> {
            List<QuotaStepDataResult<T>> quotaStepDataResults = quotaPhaseDataResult.getStepDataResults();
            if (quotaStepDataResults.isEmpty()) {
                return null;
            }
            return quotaStepDataResults.get(0);
        });
    }

    default Optional<QuotaPhaseDataResult<T>> getLastPhaseResult() {
        List<QuotaPhaseDataResult<T>> quotaPhaseDataResults = getPhaseDataResults();
        if (quotaPhaseDataResults.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(quotaPhaseDataResults.get(quotaPhaseDataResults.size() - 1));
    }

    /**
     * Same as getFirstStepResult, but takes the last step of the last phase.
     */
    default Optional<QuotaStepDataResult<T>> getLastStepResult() {
        return getLastPhaseResult().map(quotaPhaseDataResult -> {
            List<QuotaStepDataResult<T>> quotaStepDataResults = quotaPhaseDataResult.getStepDataResults();
            if (quotaStepDataResults.isEmpty()) {
                return null;
            }
            return quotaStepDataResults.get(quotaStepDataResults.size() - 1);
        });
    }

    /**
     * 返回最后一个阶段中最后一个状态不为UNKNOWN的步骤结果集
     */
    default Optional<QuotaStepDataResult<T>> getLastExecutedStepResult() {
        return getLastPhaseResult().map(quotaPhaseDataResult -> {
            List<QuotaStepDataResult<T>> quotaStepDataResults = quotaPhaseDataResult.getStepDataResults();
            if (quotaStepDataResults.isEmpty()) {
                return null;
            }

            // Walks the steps from last to first and returns the first step whose status is not
            // UNKNOWN. For statuses S, S, UNKNOWN it returns the second step. If every step is
            // UNKNOWN, the result is empty.
            for (int i = quotaStepDataResults.size() - 1; i >= 0; i--) {
                QuotaStepDataResult<T> quotaStepDataResult = quotaStepDataResults.get(i);
                if (quotaStepDataResult.getResultStatus() != TieStatus.UNKNOWN) {
                    return quotaStepDataResult;
                }
            }

            return null;
        });
    }


    /**
     * 获取指定阶段编码前的所有阶段结果集
     */
    default List<QuotaPhaseDataResult<T>> getPhaseResultsBeforePhase(String phaseNumber) {
        Assert.nonNull(phaseNumber,"phaseNumber");
        List<QuotaPhaseDataResult<T>> results = new LinkedList<>();
        for (QuotaPhaseDataResult<T> quotaPhaseDataResult : getPhaseDataResults()) {
            // Collects phases until the matching number. For phases A, B, C and the number C the
            // result is A, B, while the number A gives an empty list.
            if (!quotaPhaseDataResult.getNumber().equals(phaseNumber)) {
                results.add(quotaPhaseDataResult);
            } else {
                return results;
            }
        }
        // Reached only when no phase has this number, so an unknown number gives an empty list
        // rather than every phase.
        return Collections.emptyList();
    }

    /**
     * 获取指定阶段编码前的所有节点信息
     */
    default List<T> getDataNodesBeforePhase(String phaseNumber) {
        // Nodes come out phase by phase, and step by step within each phase.
        List<QuotaPhaseDataResult<T>> results = getPhaseResultsBeforePhase(phaseNumber);
        return getDataNodesInPhaseResults(results);
    }

    /**
     * 獲取指定阶段的阶段结果集
     * @param phaseNumber 指定阶段的阶段编码
     */
    default Optional<QuotaPhaseDataResult<T>> getPhaseResultByPhaseNumber(String phaseNumber) {
        // If several phases share the number, the first one wins.
        return getPhaseDataResults().stream()
                .filter(quotaPhaseDataResult -> quotaPhaseDataResult.getNumber().equals(phaseNumber))
                .findFirst();
    }

    /**
     * 獲取指定阶段结果集中的额度节点
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        Assert.nonNull(phaseNumber,"phaseNumber");

        Optional<QuotaPhaseDataResult<T>> phaseResult = getPhaseResultByPhaseNumber(phaseNumber);

        List<T> dataNodes = new LinkedList<>();
        // An absent phase leaves the list empty. The returned list is always a fresh, mutable
        // LinkedList.
        phaseResult.ifPresent(result -> dataNodes.addAll(getDataNodesInStepResults(result.getStepDataResults())));

        return dataNodes;
    }

    /**
     * 獲取指定阶段结果集之后的结果集
     */
    default List<QuotaPhaseDataResult<T>> getPhaseResultsAfterPhase(String phaseNumber) {
        Assert.nonNull(phaseNumber,"phaseNumber");

        List<QuotaPhaseDataResult<T>> results = new LinkedList<>();
        List<QuotaPhaseDataResult<T>> quotaPhaseDataResultList = getPhaseDataResults();
        if (!quotaPhaseDataResultList.isEmpty()) {
            // The iterator starts after the last element and moves backwards, so the result holds
            // the later phases last-first. For phases A, B, C and the number A the result is C, B.
            ListIterator<QuotaPhaseDataResult<T>> iterator = quotaPhaseDataResultList.listIterator(quotaPhaseDataResultList.size());
            while (iterator.hasPrevious()) {
                QuotaPhaseDataResult<T> quotaPhaseDataResult = iterator.previous();
                if (quotaPhaseDataResult.getNumber().equals(phaseNumber)) {
                    return results;
                } else {
                    results.add(quotaPhaseDataResult);
                }
            }
        }
        // When no phase matches, the result is an empty list, not every phase.
        return Collections.emptyList();
    }

    /**
     * 獲取指定阶段结果集之后的结果集中的节点
     */
    default List<T> getDataNodesAfterPhase(String phaseNumber) {
        List<QuotaPhaseDataResult<T>> results = getPhaseResultsAfterPhase(phaseNumber);
        return getDataNodesInPhaseResults(results);
    }

    /**
     * An empty input returns the immutable empty list. Otherwise the result is a new LinkedList,
     * so callers cannot rely on being able to modify it.
     */
    static <T extends IQuotaDataNode<T>> List<T> getDataNodesInPhaseResults(List<QuotaPhaseDataResult<T>> quotaPhaseDataResults) {
        if (quotaPhaseDataResults.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> dataNodes = new LinkedList<>();
        for (QuotaPhaseDataResult<T> result : quotaPhaseDataResults) {
            dataNodes.addAll(getDataNodesInStepResults(result.getStepDataResults()));
        }
        return dataNodes;
    }

    /**
     * Concatenates the nodes of each step in list order. As above, an empty input returns the
     * immutable empty list.
     */
    static <T extends IQuotaDataNode<T>> List<T> getDataNodesInStepResults(List<QuotaStepDataResult<T>> quotaStepDataResults) {
        if (quotaStepDataResults.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> dataNodes = new LinkedList<>();
        for (QuotaStepDataResult<T> result : quotaStepDataResults) {
            dataNodes.addAll(result.getDataNodes());
        }

        return dataNodes;
    }

    /**
     * 獲取指定阶段-步骤结果集中的节点
     */
    default List<T> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
        Assert.nonNull(phaseNumber,"phaseNumber");
        Assert.nonNull(stepNumber,"stepNumber");
        // Every node in the phase must have a step identity, or this filter throws
        // NullPointerException.
        return getDataNodesByPhaseNumber(phaseNumber).stream()
                .filter(dataNode -> dataNode.getStepIdentity().getNumber().equals(stepNumber))
                .collect(Collectors.toList());
    }
}
