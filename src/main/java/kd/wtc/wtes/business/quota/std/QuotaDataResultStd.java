/*
 * Immutable result of one quota evaluation step, built only through two factories: success, which
 * holds a copy of the produced data nodes and no message, or exclusion, which holds a message and
 * no data nodes. Callers can tell the two apart by which of the two getters carries a value.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.quota.chain.QuotaDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 引擎数据结果实现，
 * 只又有一个父类，
 * 这里没有必要在转成标准类了
 */
public class QuotaDataResultStd implements QuotaDataResult<QuotaDataNode> {
    private final QuotaMessage message;
    private final List<QuotaDataNode> dataNodes;

    /**
     * Protected so outside callers use success or exclusion, which enforce that exactly one of the
     * two fields is filled.
     */
    protected QuotaDataResultStd(List<QuotaDataNode> dataNodes, QuotaMessage message) {
        this.dataNodes = dataNodes;
        this.message = message;
    }

    /**
     * 构建成功结果
     *
     * @param dataNodes 成功数据（非空）
     * @return result
     */
    public static QuotaDataResultStd success(List<? extends QuotaDataNode> dataNodes) {
        Assert.nonNull(dataNodes, "dataNodes");
        // Copying into a new ArrayList means later edits to the caller's list do not change this
        // result; it also widens the element type from a subtype list to List<QuotaDataNode>.
        return new QuotaDataResultStd(new ArrayList<>(dataNodes), null);
    }

    /**
     * 构建异常结果，自行构建异常结果场合
     *
     * @param message 异常信息
     * @return result
     */
    public static QuotaDataResultStd exclusion(QuotaMessage message) {
        Assert.nonNull(message, "message");
        // dataNodes is null here, so consumers have to check the message before relying on the
        // node list.
        return new QuotaDataResultStd(null, message);
    }

    @Override
    public List<QuotaDataNode> getDataNodes() {
        // The node list goes out through an unmodifiable wrapper, so callers cannot add to or
        // remove from the result's nodes.
        return CollectionUtils.unmodifiableList(dataNodes);
    }

    @Override
    public QuotaMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "TieDataResult{" +
                "dataNodes=" + dataNodes +
                "message=" + message +
                '}';
    }
}
