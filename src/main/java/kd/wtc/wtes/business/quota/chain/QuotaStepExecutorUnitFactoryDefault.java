/*
 * Resolves quota filters and evaluators by name. Each create method first asks the plugin service
 * for an object of the requested interface. If that lookup gives null, it falls back to the
 * application-context bean registered under the same name. The type argument is accepted but does
 * not affect the lookup.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.IQuotaTraceable;

@SingletonBean
public class QuotaStepExecutorUnitFactoryDefault<T extends IQuotaDataNode<T>> implements QuotaStepExecutorUnitFactory<T> {
    @Override
    @SuppressWarnings("unchecked")
    public QuotaFilter<T> createFilter(String filterName, String filterType) {
        QuotaFilter obj = (QuotaFilter) PluginServiceHelper.getObject(QuotaFilter.class, filterName);
        // If neither the plugin lookup nor the bean lookup finds the name, null is returned to the
        // caller.
        if (obj == null) {
            obj = (QuotaFilter) WTCAppContextHelper.getBean(filterName, QuotaFilter.class);
        }
        return obj;
    }

    @Override
    @SuppressWarnings("unchecked")
    public QuotaEvaluator<T, ? extends IQuotaTraceable<T>> createEvaluator(String evaluatorName, String evaluatorType) {
        QuotaEvaluator obj = (QuotaEvaluator) PluginServiceHelper.getObject(QuotaEvaluator.class, evaluatorName);
        if (obj == null) {
            obj = (QuotaEvaluator) WTCAppContextHelper.getBean(evaluatorName, QuotaEvaluator.class);
        }
        return obj;
    }
}
