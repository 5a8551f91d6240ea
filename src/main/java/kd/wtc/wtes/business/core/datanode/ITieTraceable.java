package kd.wtc.wtes.business.core.datanode;

import java.util.List;

/**
 * 可追溯
 *
 * @param <T> 数据节点类型
 */
public interface ITieTraceable<T extends ITieDataNode<T>> {

    /**
     * 获取该数据节点依赖的父数据节点
     *
     * @return list of T
     */
    List<T> parentDataNodes();

}
