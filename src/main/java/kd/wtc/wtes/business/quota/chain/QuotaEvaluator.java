package kd.wtc.wtes.business.quota.chain;

import java.util.List;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.IQuotaTraceable;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 额度计算器定义，即上下文的额度表达式
 * 支持实现类依照项目的需要进行定制
 */
public interface QuotaEvaluator<T extends IQuotaDataNode<T>, V extends IQuotaTraceable<T>> {

    /**
     * 实现表达式
     *
     * @param ctx 额度计算上下文
     * @return 计算结果
     */
    @NotNull
    QuotaDataResult<V> evaluate(QuotaContext<T> ctx);

    /**
     * 实现表达式
     *
     * @param ctx      额度计算上下文
     * @param dataList 数据列表
     * @return 计算结果
     */
    @NotNull
    QuotaDataResult<V> evaluate(QuotaContext<T> ctx, List<T> dataList);
}
