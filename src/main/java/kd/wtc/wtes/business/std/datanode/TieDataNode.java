/*
 * Base for evaluation data nodes, holding the parent nodes, the optional evaluation rule, a label
 * set and the matched rule entity. A concrete subclass pairs with a subclass of the nested
 * Builder, which receives an already created node and fills its fields in place through chained
 * calls that return the builder's own type. A clone copies the node shallowly, so the copy and the
 * original share the same parent list and label set objects. The static copy helper turns a
 * possibly null collection into a new, independently modifiable list.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.builder.CleanableBuilder;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

public abstract class TieDataNode implements ITieDataNodeExt<TieDataNodeStd>, TypeCloneable<TieDataNode> {
    /**
     * 父亲节点，一般是一个。空代表无。
     */
    private List<TieDataNodeStd> parentDataNodes = new LinkedList<>();
    /**
     * 评估规则，可能为null
     */
    private EvaluationRuleModel evaluationRule;
    /**
     * Starts empty so the builder's label calls can add to it directly.
     */
    private LabelSet<ILabel> labelSet = new LabelSet<>();
    private IEntity matchedRule;

    protected TieDataNode() {

    }

    @Override
    public EvaluationRuleModel getEvaluationRule() {
        return evaluationRule;
    }

    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRule = evaluationRule;
    }

    @Override
    public List<TieDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(List<TieDataNodeStd> parentDataNodes) {
        this.parentDataNodes = parentDataNodes;
    }

    @Override
    public LabelSet<ILabel> getLabelSet() {
        return labelSet;
    }

    public void setLabelSet(LabelSet<ILabel> labelSet) {
        this.labelSet = labelSet;
    }

    @Override
    public IEntity getMatchedRule() {
        return matchedRule;
    }

    public void setMatchedRule(IEntity matchedRule) {
        this.matchedRule = matchedRule;
    }

    @Override
    public String toString() {
        // 父节点只打印id，不整体打印
        return "TieDataNode{" +
                "parentDataNodeIds=" + Arrays.toString(getParentIds()) +
                ", evaluationRule=" + evaluationRule +
                ", labelSet=" + labelSet +
                '}';
    }

    @Override
    public TieDataNode clone() {
        try {
            // The superclass is Object, so this is a field-by-field shallow copy; the checked
            // CloneNotSupportedException is rethrown unchecked as WtesException.
            return (TieDataNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    protected static abstract class Builder<E extends TieDataNode, B extends Builder<E, B>> extends CleanableBuilder<E, B> {
        /**
         * The node being filled in; each builder call writes straight into it, so the node's state
         * changes as the calls are made, not only when building ends.
         */
        protected TieDataNode dataNode;

        protected Builder(E dataNode) {
            Assert.nonNull(dataNode, "dataNode");
            this.dataNode = dataNode;
        }

        public B appendParentDataNode(TieDataNodeStd parentDataNode) {
            // Appends to whatever list the node holds now, which may be one passed in through
            // setParentDataNodes.
            this.dataNode.parentDataNodes.add(parentDataNode);
            return self();
        }

        public B appendAllParentDataNodes(Collection<TieDataNodeStd> parentDataNodes) {
            this.dataNode.parentDataNodes.addAll(parentDataNodes);
            return self();
        }

        public B parentDataNodes(Collection<TieDataNodeStd> parentDataNodes) {
            // Unlike the append methods, this swaps in a fresh ArrayList copy, so later changes to
            // the argument do not reach the node.
            this.dataNode.parentDataNodes = new ArrayList<>(parentDataNodes);
            return self();
        }

        public B clearParentDataNodes() {
            this.dataNode.parentDataNodes.clear();
            return self();
        }

        public B evaluationRule(EvaluationRuleModel evaluationRule) {
            this.dataNode.evaluationRule = evaluationRule;
            return self();
        }

        public B addLabel(ILabel label) {
            this.dataNode.labelSet.add(label);
            return self();
        }

        public B addAllLabels(Collection<? extends ILabel> labels) {
            this.dataNode.labelSet.addAll(labels);
            return self();
        }

        public B matchedRule(IEntity matchedRule) {
            this.dataNode.matchedRule = matchedRule;
            return self();
        }

        @Override
        protected void clear() {
            // Drops the reference to the node; after this, any setter call on the builder fails
            // with a NullPointerException.
            dataNode = null;
        }
    }

    protected static <T> List<T> copy(Collection<T> tCollection) {
        // Null becomes an empty list rather than an error, so callers always get a list they can
        // add to.
        if (tCollection == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(tCollection);
    }
}
