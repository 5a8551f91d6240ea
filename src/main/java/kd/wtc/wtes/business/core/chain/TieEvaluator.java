/*
 * Contract for checking data nodes and returning a result made of traceable items; the two forms
 * differ in whether the nodes to check are given explicitly.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.common.lang.NotNull;

/** 张弛评估器
 *  张弛评估器的职责就是评估指定对象，目前主要评估输入的数据节点，返回是否通过的结果。
 * @param <T>
 */
public interface TieEvaluator<T extends ITieDataNode<T>, V extends ITieTraceable<T>> {
     /**
      * Evaluates using only what the context provides and must not return null.
      */
     @NotNull TieDataResult<V> evaluate(final TieContext<T> tieContext);
     /**
      * Evaluates the given target nodes within the context and must not return null.
      */
     @NotNull TieDataResult<V> evaluate(final TieContext<T> tieContext, List<T> targetDataNodes);
}
