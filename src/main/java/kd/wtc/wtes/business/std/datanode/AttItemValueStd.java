/*
 * Standard-node view over an AttItemValue. The constructor casts the core's data to AttItemValue,
 * so any other data type fails with a ClassCastException. getAttItemInstance reads through to the
 * wrapped value, while the two copy methods hand out clones, so edits never reach the wrapped
 * node's labels or parents.
 */
package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttItemInstance;

/**
 * @description 考勤项目值的数据节点标准实现
 */
public class AttItemValueStd extends TieDataNodeStd implements IAttItemValue {

    private final AttItemValue attItemValue;

    public AttItemValueStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        attItemValue = (AttItemValue)dataNodeCore.getData();
    }
    @Override
    public AttItemInstance getAttItemInstance() {
        return attItemValue.getAttItemInstance();
    }

    public AttItemValue unwrapAndCopy() {
        return attItemValue.clone();
    }


    /**
     * Clones first and then builds on the clone, so builder changes land on the copy and the given
     * value stays as it was.
     */
    public static AttItemValue.Builder<?, ?> withUnwrapAndCopy(AttItemValue attItemValue) {
        return attItemValue.clone().toBuilder();
    }
}
