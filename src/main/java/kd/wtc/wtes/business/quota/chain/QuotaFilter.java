package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 额度过滤的执行接口
 **/
public interface QuotaFilter<T extends IQuotaDataNode<T>> {

    /**
     * 执行筛选，规定筛选不可抛出异常，请内部消化，或根据实际内容分类抛出以{@link TieException}为基类的异常
     *
     * @param ctx 额度计算上下文
     * @return 过滤后的项
     */
    @NotNull
    QuotaDataResult<T> filter(QuotaContext<T> ctx);
}
