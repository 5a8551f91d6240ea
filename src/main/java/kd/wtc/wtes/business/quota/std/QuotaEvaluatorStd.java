/*
 * Adapts the generic quota evaluator contract to the standard types: both evaluate overloads wrap
 * the incoming context in a QuotaContextStd and delegate to the matching doEvaluate. Implementers
 * write only the two doEvaluate methods. Their QuotaDataResultStd return fits evaluate's result
 * type because it implements QuotaDataResult<QuotaDataNode>.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.List;

import kd.wtc.wtes.business.quota.chain.QuotaContext;
import kd.wtc.wtes.business.quota.chain.QuotaDataResult;
import kd.wtc.wtes.business.quota.chain.QuotaEvaluator;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;

public interface QuotaEvaluatorStd
        extends QuotaEvaluator<QuotaDataNodeStd, QuotaDataNode> {

    /**
     * 默认新上下文执行，为了提前向下兼容。
     *
     * @param context 当前上下文
     * @return result 融合结果
     */
    @Override
    default QuotaDataResult<QuotaDataNode> evaluate(
            QuotaContext<QuotaDataNodeStd> context) {
        return doEvaluate(new QuotaContextStd(context));
    }

    /**
     * 默认新上下文执行，为了提前向下兼容。
     *
     * @param context   当前上下文
     * @param dataNodes 处理的数据（非空）
     * @return result 融合结果
     */
    @Override
    default QuotaDataResult<QuotaDataNode> evaluate(
            QuotaContext<QuotaDataNodeStd> context, List<QuotaDataNodeStd> dataNodes) {
        return doEvaluate(new QuotaContextStd(context), dataNodes);
    }

    /**
     * Called by the single-argument evaluate with an already wrapped context.
     */
    QuotaDataResultStd doEvaluate(QuotaContextStd context);

    /**
     * Called by the two-argument evaluate; dataNodes is passed through unchanged, with no copy or
     * null check on the way.
     */
    QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes);
}
