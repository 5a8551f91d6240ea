/*
 * Creates a step's filter and evaluator from the configured name and unit type; the step executor
 * calls it during init.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.IQuotaTraceable;

public interface QuotaStepExecutorUnitFactory<T extends IQuotaDataNode<T>> {

    QuotaFilter<T> createFilter(String filterName, String filterType);

    QuotaEvaluator<T, ? extends IQuotaTraceable<T>> createEvaluator(String evaluatorName, String evaluatorType);

}
