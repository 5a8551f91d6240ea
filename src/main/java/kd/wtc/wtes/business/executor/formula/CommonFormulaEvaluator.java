/*
 * Computes nothing itself: it returns, as a success, every AttItemValue that the context reports
 * as a handle result for the given data nodes. The one-argument form passes all nodes of the
 * context.
 */
package kd.wtc.wtes.business.executor.formula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 公用的公式执行器,用于执行一些公共类型的公式,包含自定义核算中的一些公共公式和项目的赋值公式
 */
public class CommonFormulaEvaluator implements TieEvaluatorStd {
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
        return doEvaluate(context, allDataNodes);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        Collection<AttItemValue> values = attItemValueMap.values();
        // The map's values view is copied into a new list because the success result takes a list.
        return TieDataResultStd.success(new ArrayList<AttItemValue>(values));
    }
}
