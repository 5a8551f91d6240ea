/*
 * Wraps a quota node core whose data is an attendance item value and exposes its item instance.
 * The constructor casts the core's data, so a core holding another kind of node throws
 * ClassCastException. Copies come from the value's clone, which has no parents.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public class QuotaAttItemValueStd extends QuotaDataNodeStd implements IQuotaAttItemValue {

    private final QuotaAttItemValue quotaAttItemValue;

    public QuotaAttItemValueStd(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        this.quotaAttItemValue = (QuotaAttItemValue) dataNodeCore.getData();
    }

    public QuotaAttItemValue unwrapAndCopy()
    {
        return this.quotaAttItemValue.clone();
    }

    /**
     * Clones the given value and returns a builder bound to that clone, so edits leave the
     * argument untouched.
     */
    public static QuotaAttItemValue.Builder<?, ?> withUnwrapAndCopy(QuotaAttItemValue attItemValue) {
        return attItemValue.clone().toBuilder();
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return this.quotaAttItemValue.getAttItemInstance();
    }
}
