/*
 * Date-item data node that holds at most one attendance item instance and reports the category
 * "at". It is built through a self-typed builder whose concrete form edits the very instance it
 * wraps. That instance is either a fresh object from builder() or the current object from
 * toBuilder(). The clone override gives the copy its own label set and an empty parent list, so
 * changes to those on the copy do not reach the original.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 日期-项目数据结构
 */
public class QuotaItemValue extends QuotaDataNode implements IQuotaItemValue {

    private QuotaAttItemInstance attItemInstance;

    public static Builder<?, ?> builder() {
        // Starts from a new empty node, so the builder fills a fresh object.
        return new AttItemValueBuilder(new QuotaItemValue());
    }

    public Builder<?, ?> toBuilder() {
        // Wraps this same object, not a copy, so builder calls change this node in place;
        // QuotaItemValueStd clones first when it needs an independent copy.
        return new AttItemValueBuilder(this);
    }

    @Override
    public List<QuotaAttItemInstance> getAttItemInstances() {
        // With no instance set, callers get an empty list rather than a list holding null;
        // otherwise they get a one-element list.
        if (attItemInstance == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(attItemInstance);
    }

    public void setAttItemInstance(QuotaAttItemInstance attItemInstance) {
        this.attItemInstance = attItemInstance;
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    @Override
    public String getDataNodeCategory() {
        return "at";
    }

    @Override
    public QuotaItemValue clone() {
        // The copy from super.clone shares its references with the original; the lines below
        // replace only the label set and the parent list, so the item instance stays shared.
        QuotaItemValue clone = (QuotaItemValue) super.clone();
        // 给标签集合一个新的标签集合
        clone.setLabelSet(new LabelSet(this.getLabelSet()));
        // 父节点不克隆，置为新的空集合
        clone.setParentDataNodes(new ArrayList<>(1));
        return clone;
    }

    /**
     * Self-typed builder: B is the concrete builder type, so chained calls such as attItemInstance
     * return that type through self().
     */
    public abstract static class Builder<
            E extends QuotaItemValue, B extends Builder<E, B>>
            extends QuotaDataNode.Builder<E, B> {
        /**
         * Kept next to the base builder's reference so item-specific setters can write the field
         * without a cast; cleared by clear().
         */
        protected QuotaItemValue quotaItemValue;

        protected Builder(E dataNode) {
            super(dataNode);
            this.quotaItemValue = dataNode;
        }

        public B attItemInstance(QuotaAttItemInstance instance) {
            this.quotaItemValue.attItemInstance = instance;
            return self();
        }

        @Override
        protected void clear() {
            super.clear();
            // Dropping the reference after the base clear stops this builder from changing the
            // node any further.
            this.quotaItemValue = null;
        }
    }

    private static class AttItemValueBuilder
            extends Builder<QuotaItemValue, AttItemValueBuilder> {
        protected AttItemValueBuilder(QuotaItemValue dataNode) {
            super(dataNode);
        }

        @Override
        protected AttItemValueBuilder self() {
            return this;
        }

        @Override
        protected QuotaItemValue building() {
            // Returns the node the builder was created with, so what comes out is the object from
            // builder() or toBuilder(), not a new copy.
            return this.quotaItemValue;
        }
    }
}
