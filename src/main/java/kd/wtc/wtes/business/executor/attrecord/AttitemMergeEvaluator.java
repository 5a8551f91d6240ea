/*
 * Turns the attribute item values that the context holds for a list of data nodes into one
 * successful result, keeping only the map's values and dropping their Long keys. The
 * single-argument form does this for all of the context's data nodes, and result order follows the
 * map's iteration.
 */
package kd.wtc.wtes.business.executor.attrecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
* 汇总业务评估器
**/
public class AttitemMergeEvaluator implements TieEvaluatorStd {


    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
        return doEvaluate(context, allDataNodes);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        return TieDataResultStd.success(new ArrayList<>(attItemValueMap.values()));
    }

}
