/*
 * Extends the IQuotaDataNodeExt contract, bound to QuotaDataNodeStd, with one getter returning a
 * QuotaAttItemInstance.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNodeExt;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;

public interface IQuotaItemValue extends IQuotaDataNodeExt<QuotaDataNodeStd> {

    QuotaAttItemInstance getAttItemInstance();

}
