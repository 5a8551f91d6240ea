/*
 * Converts between raw data node cores and standard wrappers. wrap picks the wrapper class from
 * the runtime type of each core's data, and unwrap returns each wrapper's core. Both directions
 * keep the order of the input list.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.quota.datanode.IQuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.IQuotaTraceable;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 用于将原始的{@link QuotaDataNodeCore}包装成{@link QuotaDataNodeStd}用于开发使用
 *
 */
public class QuotaDataNodeWrapperStd implements QuotaDataNodeWrapper<QuotaDataNodeStd> {

    @Override
    public List<QuotaDataNodeStd> wrap(List<QuotaDataNodeCore<QuotaDataNodeStd>> tieDataNodeCores) {
        return tieDataNodeCores.stream().map(dataNodeCore -> {
            final IQuotaTraceable<QuotaDataNodeStd> data = dataNodeCore.getData();
            // Item-value payloads are checked first, so a payload that implements both interfaces
            // becomes a QuotaItemValueStd.
            if (data instanceof IQuotaItemValue) {
                return new QuotaItemValueStd(dataNodeCore);
            } else if (data instanceof IQuotaAttItemValue) {
                return new QuotaAttItemValueStd(dataNodeCore);
            } else {
                // Any other payload type aborts the whole conversion, and no partial list is
                // returned.
                throw new WtesException("Unsupported data node type");
            }
        }).collect(Collectors.toList());
    }

    @Override
    public List<QuotaDataNodeCore<QuotaDataNodeStd>> unwrap(List<QuotaDataNodeStd> dataNodes) {
        return dataNodes.stream().map(QuotaDataNodeStd::unwrap).collect(Collectors.toList());
    }
}
