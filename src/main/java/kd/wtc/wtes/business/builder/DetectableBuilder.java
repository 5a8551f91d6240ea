package kd.wtc.wtes.business.builder;

/**
 * 可检测构建器
 *
 * @param <E> 元素
 * @param <B> 构建器
 */
public abstract class DetectableBuilder<E, B extends DetectableBuilder<E, B>> extends AbstractBuilder<E, B> {
    /**
     * Final so every built element goes through check before it is returned.
     */
    @Override
    public final E build() {
        E element = building();
        // The default check accepts any element.
        check(element);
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
     * 构建方法
     *
     * @return 元素
     */
    protected abstract E building();
}
