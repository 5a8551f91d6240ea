package kd.wtc.wtes.business.builder;

/**
 * 可清理构建器
 *
 * @param <E> 元素
 * @param <B> 构建器
 */
public abstract class CleanableBuilder<E, B extends CleanableBuilder<E, B>> extends AbstractBuilder<E, B> {
    @Override
    public final E build() {
        E element = building();
        clear();
        return element;
    }

    /**
     * 清理方法
     */
    protected abstract void clear();

    /**
     * 构建方法
     *
     * @return 元素
     */
    protected abstract E building();
}
