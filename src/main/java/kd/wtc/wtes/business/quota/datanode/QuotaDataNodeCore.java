/*
 * Pairs a quota node's payload with engine bookkeeping: its id, the step that produced it, two
 * leaf flags and a set of linked parent ids. Parent lookup is delegated to the payload, so setData
 * must be called before parentDataNodes() is used. Both leaf flags start true until they are set.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;
import java.util.Set;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * @param <T> 额度数据节点类型
 */
public class QuotaDataNodeCore<T extends IQuotaDataNode<T>> implements IQuotaDataNode<T> {

    private long id;

    /**
     * 数据节点在阶段中的叶子与否
     */
    private boolean leafInPhase = true;

    /**
     * 是否为叶子节点
     */
    private boolean leaf = true;

    private IQuotaTraceable<T> data;

    private TieStepIdentity stepIdentity;

    /**
     * Null until it is set. Nothing here fills it from the payload's parents.
     */
    private Set<Long> linkParentIdSet;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public TieStepIdentity getStepIdentity() {
        return stepIdentity;
    }

    public void setStepIdentity(TieStepIdentity stepIdentity) {
        this.stepIdentity = stepIdentity;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public List<T> parentDataNodes() {
        return data.parentDataNodes();
    }

    public IQuotaTraceable<T> getData() {
        return data;
    }

    public void setData(IQuotaTraceable<T> data) {
        this.data = data;
    }

    @Override
    public boolean isLeafInPhase() {
        return leafInPhase;
    }

    /**
     * The parameter sets the in-phase leaf flag that isLeafInPhase returns.
     */
    public void setLeafInPhase(boolean lastInPhase) {
        this.leafInPhase = lastInPhase;
    }

    @Override
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public Set<Long> getLinkParentIdSet() {
        return linkParentIdSet;
    }

    public void setLinkParentIdSet(Set<Long> linkParentIdSet) {
        this.linkParentIdSet = linkParentIdSet;
    }

    @Override
    public String toString() {
        return "TieDataNodeCore{" +
                "id=" + id +
                ", leafInPhase=" + leafInPhase +
                ", leaf=" + leaf +
                ", data=" + data +
                ", stepIdentity=" + stepIdentity +
                ", linkParentIdSet=" + linkParentIdSet +
                '}';
    }
}
