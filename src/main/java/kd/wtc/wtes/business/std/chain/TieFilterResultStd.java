/*
 * Result of a filter step over standard nodes. It keeps a node list and a message exactly as given
 * and shows the list only through an unmodifiable view.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.List;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.chain.TieDataResult;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieFilterResultStd implements TieDataResult<TieDataNodeStd> {
    /**
     * 消息
     */
    private final TieMessage message;

    /**
     * 数据节点集合
     */
    private final List<TieDataNodeStd> dataNodes;

    /**
     * Public and unchecked, unlike TieDataResultStd: either argument may be null, and the list is
     * stored by reference, not copied.
     */
    public TieFilterResultStd(List<TieDataNodeStd> dataNodes, TieMessage message) {
        this.dataNodes = dataNodes;
        this.message = message;
    }

    @Override
    public List<TieDataNodeStd> getDataNodes() {
        return CollectionUtils.unmodifiableList(dataNodes);
    }

    @Override
    public TieMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Uses the same "TieDataResult" label as TieDataResultStd, so log lines do not show which
        // kind of result was printed.
        return "TieDataResult{" +
                "dataNodes=" + dataNodes +
                "message=" + message +
                '}';
    }
}
