package kd.wtc.wtes.business.builder;

/**
 * 构建器抽象类
 *
 * @param <E> 元素类型
 * @param <B> 构建类型
 */
public abstract class AbstractBuilder<E, B extends AbstractBuilder<E, B>> {

    /**
     * 引用自己
     *
     * @return 自己
     */
    protected abstract B self();

    /**
     * 构建
     *
     * @return 元素
     */
    public abstract E build();
}
