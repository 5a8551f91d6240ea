/*
 * Marks a standard quota data node that carries one attendance item instance, returned by
 * getAttItemInstance.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

/**
 * 额度异动项目数据节点
 *
 */
public interface IQuotaAttItemValue extends IQuotaDataNodeExt<QuotaDataNodeStd> {

    QuotaAttItemInstance getAttItemInstance();

}
