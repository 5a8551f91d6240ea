package kd.wtc.wtes.common.lang;

/**
 * 带类型的克隆接口，实现类以 public 方法返回自身类型的浅拷贝（通常基于 super.clone()）。
 *
 * @param <T> 克隆结果的类型
 */
public interface TypeCloneable<T> extends Cloneable {

    /**
     * 克隆当前对象
     *
     * @return 克隆出的对象
     */
    T clone();
}
