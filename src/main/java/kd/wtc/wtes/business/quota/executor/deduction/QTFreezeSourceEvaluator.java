/*
 * A quota evaluator that returns an empty successful result for any context; the one-argument form
 * passes all of the context's data nodes to the two-argument form.
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;

public class QTFreezeSourceEvaluator implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Neither the context nor the data nodes are read, so this never produces item values.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        return QuotaDataResultStd.success(Collections.emptyList());
    }

}
