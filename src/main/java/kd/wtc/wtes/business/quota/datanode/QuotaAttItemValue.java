/*
 * Implements a data node that holds at most one attendance item instance, which the shared queries
 * see as a list of zero or one element. Nodes are filled through a builder that writes straight
 * into the instance it was created with: either a new empty node, or an existing one via
 * toBuilder. Cloning gives a node with its own item instance, its own label set and no parents,
 * ready to be attached to new parents.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 额度的异动，额度计算的最小单位
 *
 * @see QuotaAttItemInstance 考勤项目
 */
public class QuotaAttItemValue extends QuotaDataNode implements IQuotaAttItemValue {

    private QuotaAttItemInstance attItemInstance;

    public static QuotaAttItemValue.Builder<?, ?> builder() {
        return new QuotaAttItemValue.AttItemValueBuilder(new QuotaAttItemValue());
    }

    /**
     * The builder edits this very node, not a copy. Use clone().toBuilder() to derive a separate
     * node.
     */
    public QuotaAttItemValue.Builder<?, ?> toBuilder() {
        return new QuotaAttItemValue.AttItemValueBuilder(this);
    }

    @Override
    public List<QuotaAttItemInstance> getAttItemInstances() {
        // An unset instance yields an empty list, so the item queries in the extension interface
        // return false instead of failing.
        if (this.attItemInstance == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(this.attItemInstance);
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
        // Fixed category code for this node kind, returned for every instance.
        return "at";
    }

    @Override
    public QuotaAttItemValue clone() {
        QuotaAttItemValue clone = (QuotaAttItemValue) super.clone();
        // The base clone shares fields with the original, so the item instance and the label set
        // are replaced with copies here.
        clone.setAttItemInstance(clone.getAttItemInstance().clone());
        clone.setLabelSet(new LabelSet<>(this.getLabelSet()));
        // Parents are reset to an empty list rather than copied, so the caller must attach the
        // copy's parents through the builder.
        clone.setParentDataNodes(new ArrayList<>(1));
        return clone;
    }

    public abstract static class Builder<E extends QuotaAttItemValue, B extends Builder<E, B>> extends QuotaDataNode.Builder<E, B> {

        /**
         * Typed view of the same node that the base builder holds, so subclass setters need no
         * cast.
         */
        protected QuotaAttItemValue attItemValue;

        protected Builder(E dataNode) {
            super(dataNode);
            this.attItemValue = dataNode;
        }

        public B attItemInstance(QuotaAttItemInstance attItemInstance) {
            this.attItemValue.attItemInstance = attItemInstance;
            return self();
        }

        @Override
        protected void clear() {
            super.clear();
            // Drops this second reference as well, so neither builder field keeps the node after
            // clearing.
            this.attItemValue = null;
        }
    }

    private static class AttItemValueBuilder extends Builder<QuotaAttItemValue, AttItemValueBuilder> {

        protected AttItemValueBuilder(QuotaAttItemValue dataNode) {
            super(dataNode);
        }

        @Override
        protected AttItemValueBuilder self() {
            return this;
        }

        @Override
        protected QuotaAttItemValue building() {
            // Returns the node that was filled in place, not a new object.
            return attItemValue;
        }
    }
}
