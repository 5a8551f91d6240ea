/*
 * An abstract quota data node that holds an ordered list of parent nodes, a list of evaluation
 * rules, a label set and a matched rule. Subclasses fill these through the nested fluent Builder,
 * whose methods write straight into the node's private fields. The getters return the live
 * collections, not copies. clone() makes a shallow copy and gives only the evaluation-rule list
 * its own instance, so the parent list, label set and matched rule stay shared with the original.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.builder.CleanableBuilder;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 额度数据节点
 */
public abstract class QuotaDataNode implements IQuotaDataNodeExt<QuotaDataNodeStd>, TypeCloneable<QuotaDataNode> {

    /**
     * Starts empty, and appends keep their call order. parentDataNodes(Collection) swaps in a new
     * ArrayList, while setParentDataNodes stores the caller's list itself.
     */
    private List<QuotaDataNodeStd> parentDataNodes = new LinkedList<>();
    /**
     * The getter hands out this same list, so a caller's edits change the node; clone() is the
     * only place it gets copied.
     */
    private List<EvaluationRuleModel> evaluationRules = new ArrayList<>(16);
    private LabelSet<ILabel> labelSet = new LabelSet<>();

    /**
     * Stays null until setMatchedRule or the builder's matchedRule sets it.
     */
    private IEntity matchedRule;

    protected QuotaDataNode() {
    }

    @Override
    public List<EvaluationRuleModel> getEvaluationRule() {
        return this.evaluationRules;
    }

    /**
     * Despite the setter name this appends, so two calls leave two entries.
     */
    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRules.add(evaluationRule);
    }

    @Override
    public List<QuotaDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(List<QuotaDataNodeStd> parentDataNodes) {
        // Stores the reference as is, so later appends through the builder also change the
        // caller's list.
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
        // The parents are shown through getParentIds(); matchedRule is left out of the text.
        return "QuotaDataNode{" +
                "parentDataNodeIds=" + Arrays.toString(getParentIds()) +
                ", evaluationRules=" + evaluationRules +
                ", labelSet=" + labelSet +
                '}';
    }

    @Override
    public QuotaDataNode clone() {
        try {
            // super.clone() is shallow, so appending a parent or label to the clone also changes
            // the original.
            QuotaDataNode clone = (QuotaDataNode) super.clone();
            // 评估规则列表不与原节点共用
            clone.evaluationRules = new ArrayList<>(this.evaluationRules);
            return clone;
        } catch (CloneNotSupportedException e) {
            // clone() declares no checked exception, so the failure is rethrown wrapped in
            // WtesException.
            throw new WtesException(e);
        }
    }

    /**
     * ## 扩展须知：
     * 额度数据节点的builder设计，目的是**确保自底向上构造额度数据节点**的层次关系，这样就确保了额度节点的拓扑关系（DataNodeTopology）的成链形成**有向无环**的结构
     * 并满足与之相应的查找目的(p2c,这样就满足只需要查找分割后的当前期间的数据）
     * <p></p>
     * 注意：根节点不需要支持父额度节点集合，因此是个异类，这点需要注意~
     * <p></p>
     * ## 使用方式：
     * {@link QuotaDataNode#parentDataNodes()} 不直接通过构造器设置，可通过 {@link Builder#appendAllParentDataNodes(Collection)} 或 {@link Builder#appendParentDataNode(QuotaDataNodeStd)}等方式添加。
     *
     * @see Builder#appendAllParentDataNodes(Collection) 后置关联自底向上，构造
     * @see Builder#appendParentDataNode(QuotaDataNodeStd) 前置关联自底向上, 构造
     * @see Builder#parentDataNodes(Collection) 直接关联自底向上的引用集合, 构造：与 {@link Builder#clearParentDataNodes}配合使用
     * @see Builder#clearParentDataNodes() 清空直接关联自底向上的引用集合, 与 {@link Builder#parentDataNodes} 配合使用,可用在额度节点的分割场景
     */
    protected abstract static class Builder<E extends QuotaDataNode, B extends Builder<E, B>> extends CleanableBuilder<E, B> {

        /**
         * Typed as the outer class rather than E, so the builder methods can set its private
         * fields directly.
         */
        protected QuotaDataNode dataNode;

        protected Builder(E dataNode) {
            Assert.nonNull(dataNode,"dataNode");
            this.dataNode = dataNode;
        }

        /**
         * 设置当前数据节点关联的父数据节点，以对象的方式依次填入其中，
         * 遵循自上而下的设置顺序，低级别的节点放底层，上级的放上层，这样方便向parent查找（注意不要打混）。
         * 这种方式确保不使用对象内部属性的方式设置当前节点的父节点
         *
         * @see QuotaDataNode#parentDataNodes()
         */
        public B appendParentDataNode(QuotaDataNodeStd parentDataNode) {
            // Appends after any parents already present, so the call order sets the list order.
            this.dataNode.parentDataNodes.add(parentDataNode);
            return self();
        }

        /**
         * 添加当前节点的所有父节点，以对象的方式依次填入其中，
         * 遵循自上而下的设置顺序，低级别的节点放底层，上级的放上层
         */
        public B appendAllParentDataNodes(Collection<QuotaDataNodeStd> parentDataNodes) {
            this.dataNode.parentDataNodes.addAll(parentDataNodes);
            return self();
        }

        /**
         * 设置当前节点的父节点集合，在C2P分割场景下使用
         */
        public B parentDataNodes(Collection<QuotaDataNodeStd> parentDataNodes) {
            // Copies the argument into a fresh list rather than editing the old one, so a clone
            // sharing the old list keeps its parents.
            this.dataNode.parentDataNodes = new ArrayList<>(parentDataNodes);
            return self();
        }

        /**
         * 清空当前节点的父节点集合，用在C2P的分割场景。
         */
        public B clearParentDataNodes() {
            // Empties the current list in place, so a node cloned from this one loses its parents
            // too.
            this.dataNode.parentDataNodes.clear();
            return self();
        }

        public B evaluationRule(EvaluationRuleModel evaluationRule) {
            this.dataNode.evaluationRules.add(evaluationRule);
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
            // After this the builder no longer refers to any node.
            this.dataNode = null;

        }
    }

    protected static <T> List<T> copy(Collection<T> tCollection) {
        // A null argument gives a new empty list; otherwise a shallow copy, so [a, b] becomes a
        // separate list holding the same a and b.
        if (tCollection == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(tCollection);
    }
}
