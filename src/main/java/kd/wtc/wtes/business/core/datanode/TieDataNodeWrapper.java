package kd.wtc.wtes.business.core.datanode;

import java.util.List;

/**
 * 节点包装，用于包装某些类型的对象，使它本身成为节点
 *
 * @param <T> 数据节点类型
 */
public interface TieDataNodeWrapper<T extends ITieDataNode<T>> {
    /**
     * 包装成可追溯的节点
     *
     * @param dataNodeCores list of TieDataNodeCore
     * @return list of T
     */
    List<T> wrap(List<TieDataNodeCore<T>> dataNodeCores);

    /**
     * 解包出数据
     *
     * @param TieDataNodes list of T
     * @return list of TieDataNodeCore
     */
    List<TieDataNodeCore<T>> unwrap(List<T> TieDataNodes);

}
