/*
 * Keeps labels in a map keyed by label key, so the set holds at most one label per key and a newer
 * label replaces an older one. Membership and removal require the whole stored label to be equal,
 * not just the key, while containsKey and getValue look at the key alone. Iteration, size and
 * clearing go straight to the map, and AbstractSet builds equals, hashCode and the bulk operations
 * on top of these methods.
 */
package kd.wtc.wtes.common.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * 标签集合。
 * <p>
 * 同一个键只保留一个标签：加入与已有标签同键的新标签时，以新标签替换旧标签（保持原有位置），
 * 因此 {@link #getValue(String)} 总是返回该键最近一次设置的值。
 *
 * @param <T> 标签类型
 */
public class LabelSet<T extends ILabel> extends AbstractSet<T> implements Serializable {

    private static final long serialVersionUID = 4806322871913722958L;

    /**
     * Putting an existing key again keeps its original insertion position.
     */
    private final LinkedHashMap<String, T> labels;

    public LabelSet() {
        this.labels = new LinkedHashMap<>();
    }

    /**
     * 复制构造
     */
    public LabelSet(LabelSet<? extends T> other) {
        this.labels = new LinkedHashMap<>();
        if (other != null) {
            addAll(other);
        }
    }

    /**
     * 只包含一个标签的集合（可修改）
     */
    public static <T extends ILabel> LabelSet<T> singleton(T label) {
        LabelSet<T> labelSet = new LabelSet<>();
        if (label != null) {
            labelSet.add(label);
        }
        return labelSet;
    }

    @Override
    public boolean add(T label) {
        Objects.requireNonNull(label, "label");
        T old = labels.put(label.getKey(), label);
        // False only when an equal label was already held: with a=1 stored, adding a=2 replaces it
        // and returns true, and adding a=2 again returns false.
        return !label.equals(old);
    }

    @Override
    public boolean contains(Object o) {
        if (!(o instanceof ILabel)) {
            return false;
        }
        ILabel label = (ILabel) o;
        T existing = labels.get(label.getKey());
        return existing != null && existing.equals(label);
    }

    @Override
    public boolean remove(Object o) {
        if (!contains(o)) {
            return false;
        }
        // The equality check above matters: remove(a=2) while a=1 is held leaves a=1 in place.
        labels.remove(((ILabel) o).getKey());
        return true;
    }

    /**
     * 是否包含给定集合中的任意一个标签
     */
    public boolean containsAny(Collection<?> others) {
        if (others == null) {
            return false;
        }
        for (Object other : others) {
            if (contains(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含给定键的标签
     */
    public boolean containsKey(String key) {
        return labels.containsKey(key);
    }

    /**
     * 给定键的标签值，没有该键时返回 null
     */
    public String getValue(String key) {
        T label = labels.get(key);
        return label == null ? null : label.getValue();
    }

    @Override
    public Iterator<T> iterator() {
        return labels.values().iterator();
    }

    @Override
    public int size() {
        return labels.size();
    }

    @Override
    public void clear() {
        labels.clear();
    }
}
