/*
 * Standard evaluator contract. Both inherited evaluate methods wrap the incoming context in a new
 * TieContextStd and forward to the matching doEvaluate, so an implementation only writes the two
 * doEvaluate methods and gets the standard shortcuts. It returns TieDataResultStd, which fulfils
 * TieDataResult<TieDataNode>.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.List;

import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.core.chain.TieDataResult;
import kd.wtc.wtes.business.core.chain.TieEvaluator;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * @description 节点评估器的标准实现
 */
public interface TieEvaluatorStd extends TieEvaluator<TieDataNodeStd, TieDataNode> {

    /**
     * 评估-不带数据节点的情况
     */
    @Override
    default TieDataResult<TieDataNode> evaluate(TieContext<TieDataNodeStd> context) {
        // A fresh wrapper is made on each call; it holds only the context reference, so nothing is
        // kept between calls.
        return doEvaluate(new TieContextStd(context));
    }

    /**
     * 评估-带数据节点的情况
     */
    @Override
    default TieDataResult<TieDataNode> evaluate(TieContext<TieDataNodeStd> context, List<TieDataNodeStd> dataNodes) {
        return doEvaluate(new TieContextStd(context), dataNodes);
    }

    /**
     * 评估-不带数据节点的情况
     */
    TieDataResultStd doEvaluate(TieContextStd context);

    /**
     * 评估-带数据节点的情况
     */
    TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes);

}
