package kd.wtc.wtes.business.core.chain;

import java.util.List;

import kd.wtc.wtes.business.core.TieResult;

/**
 * 张弛数据结果
 * @param <T> 数据
 */
public interface TieDataResult<T> extends TieResult {

    /**
     * 获取结果节点
     */
    List<T> getDataNodes();
}
