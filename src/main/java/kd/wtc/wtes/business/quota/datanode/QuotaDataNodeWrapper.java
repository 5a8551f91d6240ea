/*
 * Converts lists in both directions between engine node cores and typed data node views.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

public interface QuotaDataNodeWrapper<T extends IQuotaDataNode<T>> {

    List<T> wrap(List<QuotaDataNodeCore<T>> dataNodeCores);

    List<QuotaDataNodeCore<T>> unwrap(List<T> dataNodes);

}
