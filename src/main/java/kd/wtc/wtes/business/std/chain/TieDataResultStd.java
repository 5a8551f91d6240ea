/*
 * Result of an evaluation step, made only through two factories. A success holds a copy of the
 * given nodes and no message; an exclusion holds a message and no nodes. Each factory rejects a
 * null argument through Assert before building the result.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.chain.TieDataResult;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieDataResultStd implements TieDataResult<TieDataNode> {

    /**
     * 消息
     */
    private final TieMessage message;

    /**
     * 数据节点集合
     */
    private final List<TieDataNode> dataNodes;

    /**
     * Protected, so outside callers must use the factories and their null checks.
     */
    protected TieDataResultStd(List<TieDataNode> dataNodes, TieMessage message) {
        this.dataNodes = dataNodes;
        this.message = message;
    }

    /**
     * The nodes are copied into a new ArrayList, so changes the caller later makes to its own list
     * do not reach this result.
     */
    public static TieDataResultStd success(List<? extends TieDataNode> dataNodes) {
        Assert.nonNull(dataNodes, "dataNodes");
        return new TieDataResultStd(new ArrayList<>(dataNodes), null);
    }

    /**
     * Leaves dataNodes null, so an exclusion can be told apart from a success by its missing nodes
     * and non-null message.
     */
    public static TieDataResultStd exclusion(TieMessage message) {
        Assert.nonNull(message, "message");
        return new TieDataResultStd(null, message);
    }

    @Override
    public List<TieDataNode> getDataNodes() {
        return CollectionUtils.unmodifiableList(dataNodes);
    }

    @Override
    public TieMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an exclusion shows dataNodes=null.
        return "TieDataResult{" +
                "dataNodes=" + dataNodes +
                "message=" + message +
                '}';
    }
}
