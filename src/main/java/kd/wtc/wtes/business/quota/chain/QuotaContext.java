/*
 * Gives a quota-chain step its view of the current run: the request, the person range, init
 * parameters, variables in several scopes, and the data package of nodes produced so far.
 * Implementers supply only the plain accessors. Every data query is built on getDataPackage(), and
 * every variable operation on getQuotaVariable().getVariableMap(scope), so lookups by phase, step
 * or id all read through one package. The three init-parameter helpers differ only in how they
 * treat a missing or wrong-typed value: they return null, throw, or return an empty Optional.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 额度上下文接口，用来获取当前上下文的变量信息和读写数据信息
 **/
public interface QuotaContext<T extends IQuotaDataNode<T>> {

    /**
     * 获取考勤人员数据主体对象，用于参与考勤人员范围的计算。
     * 注意：应避免将考勤人员相关的参数对象传递到其它对象中，即应隔离考勤人员的业务操作；
     *
     * @return 人员数据主体信息
     */
    AttPersonRange getAttSubjectEntry();

    /**
     * 获取计算服务请求
     *
     * @return 计算服务请求
     */
    QuotaRequest getRequest();

    /**
     * 获取数据包对象
     *
     * @return 数据包对象
     */
    QuotaDataPackage<T> getDataPackage();

    /**
     * 获取当前链执行过程中产生的全部数据
     * 数据顺序为：(配置的)从前往后执行步骤的执行先后顺序，即全局的数据产生顺序
     * 返回结果不可被修改，否则将抛出异常
     *
     * @return 额度链产生的全部数据
     */
    default List<T> getAllDataNodes() {
        // Pure delegation: whatever order and unmodifiability the list has comes from the data
        // package implementation.
        return getDataPackage().getAllDataNodes();
    }

    /**
     * 根据阶段号码获取当前链执行过程中指定阶段产生的全部数据
     * 数据顺序为：配置的阶段内步骤从前往后执行的顺序，即阶段内的数据产生顺序
     * 返回结果不可被修改，否则将抛出异常
     *
     * @return 阶段产生的数据
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        return getDataPackage().getDataNodesByPhaseNumber(phaseNumber);
    }

    /**
     * 根据阶段号码、步骤号码获取当前链执行过程中指定阶段产生的指定步骤的全部数据。
     * 数据顺序为：配置的阶段内步骤从前往后执行的顺序，即阶段内的数据产生顺序；
     * （可在步骤可重复执行场景下使用）
     *
     * @return 步骤产生的数据
     */
    default List<T> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
        // Both numbers are checked before filtering. The filter then keeps the phase's nodes whose
        // step identity number equals stepNumber, in phase order, so every run of a repeated step
        // is returned together in one list. The result is a new list built by the collector, not
        // the package's own list.
        Assert.nonNull(phaseNumber, "phaseNumber");
        Assert.nonNull(stepNumber, "stepNumber");
        return getDataNodesByPhaseNumber(phaseNumber).stream()
            .filter((dataNode) -> dataNode.getStepIdentity().getNumber().equals(stepNumber))
            .collect(Collectors.toList());
    }

    /**
     * 根据Id获取数据节点
     *
     * @param id 数据节点Id
     * @return 存在则返回数据节点；否则返回null
     */
    @Nullable
    default T getDataNodeById(long id) {
        // Linear scan over every node on each call. The first match in production order wins if
        // ids repeat, and null is returned when nothing matches.
        return getAllDataNodes().stream()
                .filter(dataNode -> dataNode.getId() == id)
                .findFirst()
                .orElse(null);
    }

    /**
     * 获取上一执行步骤所产生的步骤结果(此时步骤已执行结束)
     *
     * @return 步骤结果项
     */
    default List<T> getDataNodesOfPrevStepExecutor() {
        // Before any step has finished, the Optional is empty and an empty list comes back.
        // Otherwise the last step's nodes are wrapped in an unmodifiable view so callers cannot
        // alter the recorded step result.
        return getDataPackage().getLastExecutedStepResult().map(step -> CollectionUtils.unmodifiableList(step.getDataNodes())).orElseGet(Collections::emptyList);
    }

    /**
     * 返回当前正在执行的阶段目前产生的数据
     * 可以通过步骤流程中当前步骤位置来判断已执行过的步骤产生的数据
     *
     * @return 步骤结果项
     */
    default List<T> getDataNodesInCurPhase() {
        // Uses only the latest phase result. Its step results are flattened into one list by the
        // static package helper and then wrapped as unmodifiable. If no phase result exists yet,
        // an empty list is returned.
        return getDataPackage().getLastPhaseResult().map(phase -> {
            List<T> itemList = QuotaDataPackage.getDataNodesInStepResults(phase.getStepDataResults());
            return CollectionUtils.unmodifiableList(itemList);
        }).orElseGet(Collections::emptyList);
    }

    /**
     * 获取定义的参数表达式及其变量池对象，通过获得变量声明的上下文，有权决定步骤执行过程中变量的可见性及生命周期
     *
     * @return 参数表达式及变量池对象
     */
    QuotaVariable getQuotaVariable();

    /**
     * 设置变量使用者可见的变量值，若变量不存在，会在上下文中创建该变量
     *
     * @param varKey   变量键
     * @param varValue 变量值
     * @return 原变量值
     */
    @Nullable
    default Object setVariable(String varKey, Object varValue, VScope scope) {
        // The scope picks which variable map receives the put. The return is the map's previous
        // value, which is null both for a new key and for a key that held null.
        return getQuotaVariable().getVariableMap(scope).put(varKey, varValue);
    }

    /**
     * 获取变量使用者可见的变量值
     *
     * @param varKey 变量键
     * @param <V>    变量值的类型
     * @return 变量值
     */
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Nullable
    default <V> V getVariable(String varKey, VScope scope) {
        // Unchecked cast: V is inferred at the call site, so a wrong type fails with
        // ClassCastException where the caller uses the value, not inside this method.
        return (V) getQuotaVariable().getVariableMap(scope).get(varKey);
    }

    /**
     * 判断指定变量范围内是否存在该变量
     *
     * @return 是否存在
     */
    default boolean containsVariable(String varKey, VScope scope) {
        // Unlike getVariable, this tells an absent key apart from a key stored with a null value.
        return getQuotaVariable().getVariableMap(scope).containsKey(varKey);
    }

    /**
     * 获取额度链初始化的参数
     *
     * @return 参数集合Map<paramKey,paramValue>
     */
    Map<String, Object> getInitParams();

    /**
     * 获取额度链初始化的参数，若参数不存在，返回null
     *
     * @param paramKey 参数键
     * @return 参数值
     */
    @Nullable
    default <V> V getInitParam(String paramKey) {
        // Same unchecked cast as getVariable. A missing key and a null value both give null.
        return (V) getInitParams().get(paramKey);
    }

    /**
     * 获取额度链初始化的参数，若参数不存在，或者参数类型不匹配时，抛出异常
     *
     * @param paramKey  参数键
     * @param paramType 参数值类型
     * @return 参数值
     * @throws WtesBizException 参数不存在、或者参数类型不匹配时抛出异常
     */
    default <V> V getInitParamMust(String paramKey, Class<V> paramType) {
        // The null check comes first, so a key mapped to null is reported as missing. isInstance
        // then accepts subtypes: an Integer value passes for Number.class but fails for
        // Long.class.
        Object value = getInitParams().get(paramKey);
        if (value == null) {
            throw new WtesBizException("Could not find [" + paramKey + "] in init params");
        }
        if (!paramType.isInstance(value)) {
            throw new WtesBizException("Param type mismatch, expected: " + paramType.getName() + ","
                + "actual:" + value.getClass().getName() + ","
                + "the param key is: " + paramKey);
        }
        return paramType.cast(value);
    }

    /**
     * 获取额度链初始化的参数，若参数不存在，返回空的Optional对象，若参数类型不匹配时，抛出异常
     *
     * @param paramKey  参数键
     * @param paramType 参数值类型
     * @return 参数值
     * @throws WtesBizException 参数类型不匹配时抛出异常
     */
    default <V> Optional<V> getInitParamOptional(String paramKey, Class<V> paramType) {
        // Same checks as getInitParamMust, except that a missing or null value gives
        // Optional.empty(); a wrong type still throws.
        Object value = getInitParams().get(paramKey);
        if (value == null) {
            return Optional.empty();
        }
        if (!paramType.isInstance(value)) {
            throw new WtesBizException("Param type mismatch, expected: " + paramType.getName() + ","
                + "actual:" + value.getClass().getName() + ","
                + "the param key is: " + paramKey);
        }
        return Optional.of(paramType.cast(value));
    }

    /**
     * 获取上下文所属步骤信息
     *
     * @return 步骤信息
     */
    @NotNull
    TieStepIdentity getQuotaStepIdentity();

    /**
     * 获取额度项id
     *
     * @return 额度项id
     */
    Long getQuotaTypeId();

    CircleRestVo getCircleRestVo();
}
