package kd.wtc.wtes.business.builder;

/**
 * 可检测和清理构建器
 *
 * @param <E> 元素
 * @param <B> 构建器
 */
public abstract class DetectableAndCleanableBuilder<E, B extends DetectableAndCleanableBuilder<E, B>> extends AbstractBuilder<E, B> {
    @Override
    public final E build() {
        E element = building();
        check(element);
        clear();
        return element;
    }

    /**
     * 检查
     *
     * @param element 元素
     */
    protected void check(E element) {
    }

    /**
     * 清理方法
     */
    protected abstract void clear();

    /**
     * 构建
     *
     * @return 元素对象
     */
    protected abstract E building();
}
