/*
 * Standard-typed wrapper around a data node core whose payload is a QuotaItemValue. Reads go
 * straight to the wrapped value, and the two unwrap helpers hand out clones so callers never edit
 * the wrapped node itself.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;

/**
 * 考勤项目数据节点，
 * 组合实际的数据节点获取方法
 */
public class QuotaItemValueStd extends QuotaDataNodeStd
        implements IQuotaItemValue {

    private final QuotaItemValue quotaItemValue;

    public QuotaItemValueStd(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        // The cast assumes the core's data is a QuotaItemValue; any other payload makes
        // construction fail with ClassCastException.
        this.quotaItemValue = (QuotaItemValue) dataNodeCore.getData();
    }

    /**
     * 解包后返回一个复制的对象，防止内部污染
     */
    public QuotaItemValue unwrapAndCopy() {
        return quotaItemValue.clone();
    }

    public static QuotaItemValue.Builder<?, ?> withUnwrapAndCopy(QuotaItemValue quotaItemValue) {
        // Cloning before toBuilder matters because toBuilder edits the node it wraps; here that
        // node is the clone, so the argument is left unchanged.
        return quotaItemValue.clone().toBuilder();
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return quotaItemValue.getAttItemInstance();
    }
}
