/*
 * Holds the common state of a data node: its id, the step identity that produced it, a traceable
 * payload, the ids of linked parent nodes, and two leaf flags. Parent nodes are not stored here
 * but read from the payload, so data must be set before parentDataNodes is called. Both leaf flags
 * start true, so a node counts as a leaf, both within its phase and overall, until a setter clears
 * them.
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.List;
import java.util.Set;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public class TieDataNodeCore<T extends ITieDataNode<T>> implements ITieDataNode<T> {
    private long id;
    /**
     * Defaults to true; PhaseDataResult.getPhaseLeafDataNodes keeps only the nodes that have this
     * flag set.
     */
    private boolean leafInPhase = true;
    private boolean leaf = true;
    private ITieTraceable<T> data;
    private TieStepIdentity stepIdentity;
    //关联的父节点ID集合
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
        // Delegates to the payload on every call and throws NullPointerException if setData has
        // not been called.
        return data.parentDataNodes();
    }

    public ITieTraceable<T> getData() {
        return data;
    }

    public void setData(ITieTraceable<T> data) {
        this.data = data;
    }

    @Override
    public boolean isLeafInPhase() {
        return leafInPhase;
    }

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
