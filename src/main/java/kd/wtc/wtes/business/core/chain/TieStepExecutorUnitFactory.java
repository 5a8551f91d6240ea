/*
 * Creates the filter and evaluator units that a step executor runs. The step-config overload lets
 * an implementation choose the evaluator from the whole config rather than from a name and type
 * alone.
 */
package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;

public interface TieStepExecutorUnitFactory<T extends ITieDataNode<T>> {

    /**
     * 创建数据节点筛选器
     *
     * @param filterName
     * @param filterType
     * @return
     */
    TieFilter<T> createFilter(String filterName, String filterType);
    /**
     * 创建数据节点计算器
     *
     * @param evaluatorName
     * @param evaluatorType
     * @return
     */
    TieEvaluator<T, ? extends ITieTraceable<T>> createEvaluator(String evaluatorName, String evaluatorType);

    TieEvaluator<T, ? extends ITieTraceable<T>> createEvaluator(TieStepConfig stepConfig);
}
