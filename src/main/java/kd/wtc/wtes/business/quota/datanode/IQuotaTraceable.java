package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

/**
 * 额度可被追溯的
 *
 */
public interface IQuotaTraceable<T extends IQuotaDataNode<T>> {

    /**
     * 返回当前节点的父数据节点
     *
     * @return 额度数据节点集合
     */
    List<T> parentDataNodes();

}
