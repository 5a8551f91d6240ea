/*
 * Defines what a single step sees while it runs: the request, the attendance subject entry, the
 * chain's data package, the layered variables and the chain's init params. Its default methods
 * read nodes from the data package by phase, step, id or recency, and read variables and typed
 * init params. The interface's own note asks implementations to keep reads and writes thread-safe,
 * because some executor methods may be called from several threads.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;

/** 单个张弛步骤的执行环境上下文<br>
 * 注意：在执行器中，有些方法允许多线程调用，这要求实现者对上下文的读写操作，必须保证线程安全的执行
 *
 * @param <T>
 */
public interface TieContext<T extends ITieDataNode<T>> {

    /**
     * 获取对应考勤制度的信息
     *
     * @return 考勤制度代理实体
     */
    AttSubject.AttSubjectEntry getAttSubjectEntry();

    /**
     * 获取请求
     * @return 张弛请求
     */
    TieRequest getRequest();

    /**
     * 获取数据包
     * @return 张弛数据包
     */
    DataPackage<T> getDataPackage();

    /**
     * 获取所有节点
     * @return 所有数据节点
     */
    default List<T> getAllDataNodes() {
        return getDataPackage().getAllDataNodes();
    }

    /**
     * 通过标识获取阶段的节点
     * @param phaseNumber 阶段编码
     * @return 阶段节点
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        return getDataPackage().getDataNodesByPhaseNumber(phaseNumber);
    }

    /**
     * 通过标识获取步骤的节点
     * @param phaseNumber 阶段编码
     * @param stepNumber 步骤编码
     * @return 步骤的节点
     */
    default List<T> getDataNodesByStepNumber(String phaseNumber,String stepNumber) {
        // Both numbers are required; a null fails here instead of matching nothing.
        Assert.nonNull(phaseNumber, "phaseNumber");
        Assert.nonNull(stepNumber, "stepNumber");
        // Narrows to the phase first, then keeps the nodes whose step identity number equals
        // stepNumber; the result is a new list.
        return getDataNodesByPhaseNumber(phaseNumber).stream()
                .filter(dataNode -> dataNode.getStepIdentity().getNumber().equals(stepNumber))
                .collect(Collectors.toList());
    }

    /**
     * 通过id获取节点
     * @param id 节点id
     * @return 数据节点
     */
    @Nullable
    default T getDataNodeById(long id) {
        // Linear scan over all nodes, returning the first node whose id matches, or null when none
        // does; each call walks the whole package.
        return getAllDataNodes().stream()
                .filter(dataNode -> dataNode.getId()==id)
                .findFirst()
                .orElse(null);
    }

    /**
     * 获取上一个步骤执行器产生的节点<br>
     * Non-null
     * @return 上一个步骤执行器产生的节点
     */
    default List<T> getDataNodesOfPrevStepExecutor() {
        // Empty until some step has produced a result; otherwise the returned view of the last
        // step's nodes is read-only.
        Optional<StepDataResult<T>> lastExecutedStepResult = getDataPackage().getLastExecutedStepResult();
        return lastExecutedStepResult
                .map(stepDataResult -> CollectionUtils.unmodifiableList(stepDataResult.getDataNodes()))
                .orElseGet(Collections::emptyList);
    }

    /**
     * 获取当前阶段内产生的结果<br>
     * Non-null
     * @return 当前阶段内产生的结果
     */
    default List<T> getDataNodesInCurPhase() {
        // Takes the most recent phase result and flattens its step results into one read-only
        // list, so it holds nodes from every step recorded so far in that phase.
        Optional<PhaseDataResult<T>> lastExecutedPhaseResult = getDataPackage().getLastPhaseResult();
        return lastExecutedPhaseResult
                .map(phaseResult -> {
                    List<T> dataNodesInStepResults = DataPackage.getDataNodesInStepResults(phaseResult.getStepDataResults());
                    return CollectionUtils.unmodifiableList(dataNodesInStepResults);
                })
                .orElseGet(Collections::emptyList);
    }

    TieVariable getTieVariable();

    @Nullable
    default Object setVariable(String key, Object value, VScope vScope) {
        // Writes into the map for the given scope only and returns the value previously under the
        // key, or null if there was none.
        return getTieVariable().getVariableMap(vScope).put(key, value);
    }

    @Nullable
    default <V> V getVariable(String key, VScope vScope) {
        // Unchecked cast: a type mismatch shows up as a ClassCastException where the caller
        // assigns the result, not here.
        return (V) getTieVariable().getVariableMap(vScope).get(key);
    }

    default boolean containsVariable(String key, VScope vScope) {
        return getTieVariable().getVariableMap(vScope).containsKey(key);
    }

    Map<String, Object> getInitParams();

    @Nullable
    default <V> V getInitParam(String key) { return (V) getInitParams().get(key); }

    default <V> V getInitParamMust(String key, Class<V> paramType) {
        // A key present with a null value is treated the same as a missing key.
        Object value = getInitParams().get(key);
        if (value == null) {
            throw new WtesBizException("Could not find [" + key + "] in init params");
        }
        // For example, a key holding an Integer requested as String.class fails here, and the
        // message names both classes and the key.
        if (!paramType.isInstance(value)) {
            throw new WtesBizException("Param type mismatch, expected: "
                    + paramType.getName() + ",actual:"
                    + value.getClass().getName() + ",the param key is: " + key);
        }
        return paramType.cast(value);
    }

    /**
     * Differs from getInitParamMust only in the absent case; a present value of the wrong type
     * still throws.
     */
    default <V> Optional<V> getInitParamOptional(String key, Class<V> paramType) {
        Object value = getInitParams().get(key);
        if (value == null) {
            return Optional.empty();
        }
        if (!paramType.isInstance(value)) {
            throw new WtesBizException("Param type mismatch, expected: "
                    + paramType.getName() + ",actual:"
                    + value.getClass().getName() + ",the param key is: " + key);
        }
        return Optional.of(paramType.cast(value));
    }

    @NotNull
    TieStepIdentity getTieStepIdentity();
}
