package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 时间数据节点是否有使用权判断插件
 */
public interface ICusPlugFilterService {
    /**
     * 时间数据节点是否有使用权判断插件服务
     * @param dataNodes
     * @return List<TieDataNodeStd>
     */
    List<TieDataNodeStd> filterDate(List<TieDataNodeStd> dataNodes);
}
