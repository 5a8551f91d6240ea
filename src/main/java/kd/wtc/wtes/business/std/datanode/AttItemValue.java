/*
 * Data node that holds at most one attendance item instance and reports category "at". Nodes are
 * built through a fluent builder. builder() wraps a fresh node and toBuilder() wraps this one;
 * either way the builder writes fields straight into that node, and building() returns the same
 * object. clone() gives a copy with a new label set holding the same labels and an empty parent
 * list.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * @description 考勤项目值的数据节点，表示某个时段数据中的考勤项目数据
 */
public class AttItemValue extends TieDataNode implements IAttItemValue{

    /**
     * 考勤项目对应的考勤项目实例
     */
    private AttItemInstance attItemInstance;

    public static AttItemValue.Builder<?, ?> builder() {
        return new AttItemValueBuilder(new AttItemValue());
    }

    /**
     * The builder edits this node in place, so toBuilder().attItemInstance(x) changes this object,
     * not a copy.
     */
    public AttItemValue.Builder<?, ?> toBuilder() {
        return new AttItemValueBuilder(this);
    }

    /**
     * Gives zero or one element, so the contains checks in ITieDataNodeExt only ever see that
     * single instance.
     */
    @Override
    public List<AttItemInstance> getAttItemInstances() {
        if(attItemInstance == null){
            return Collections.emptyList();
        }
        return Collections.singletonList(attItemInstance);
    }

    public void setAttItemInstance(AttItemInstance attItemInstance) {
        this.attItemInstance = attItemInstance;
    }

    @Override
    public AttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    @Override
    public String getDataNodeCategory() {
        return "at";
    }

    @Override
    public AttItemValue clone() {
        // The label set and parent list are replaced after the shallow copy, so the clone shares
        // neither container with this node and starts with no parents. The item instance is still
        // the same reference.
        AttItemValue clone = (AttItemValue) super.clone();
        clone.setLabelSet(new LabelSet<>(this.getLabelSet()));
        clone.setParentDataNodes(new ArrayList<>(1));
        return clone;
    }

    /**
     * Self-typed builder: B is the concrete builder type, so chained calls keep their subtype.
     * attItemValue holds the node being built, typed as AttItemValue.
     */
    public abstract static class Builder<E extends AttItemValue, B extends AttItemValue.Builder<E, B>>
            extends TieDataNode.Builder<E, B> {
        protected AttItemValue attItemValue;

        protected Builder(E dataNode) {
            super(dataNode);
            attItemValue = dataNode;
        }

        public B attItemInstance(AttItemInstance attItemInstance) {
            attItemValue.attItemInstance = attItemInstance;
            // Unchecked cast; correct only while subclasses return themselves from self().
            return (B) self();
        }

        @Override
        protected void clear() {
            super.clear();
            attItemValue = null;
        }
    }

    private static class AttItemValueBuilder extends AttItemValue.Builder<AttItemValue, AttItemValueBuilder> {
        protected AttItemValueBuilder(AttItemValue dataNode) {
            super(dataNode);
        }

        @Override
        protected AttItemValueBuilder self() {
            return this;
        }

        @Override
        protected AttItemValue building() {
            return attItemValue;
        }
    }

}
