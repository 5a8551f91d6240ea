package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.common.lang.NotNull;

/** 张弛过滤器<br>
 *  张弛过滤器的职责就是按照需求过滤出合法的数据节点
 */
public interface TieFilter<T extends ITieDataNode<T>> {
    /**
     * 过滤
     * @param tieContext 张弛上下文
     * @return 过滤后的结果，非空
     */
    @NotNull
    TieDataResult<T> filter(final TieContext<T> tieContext);
}
