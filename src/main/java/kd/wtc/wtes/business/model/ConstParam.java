package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 常量参数
 *
 */
public class ConstParam<T> extends AbstractTimeSeqVersion {

    /**
     * 参数类型
     */
    private final String type;
    /**
     * 参数值
     */
    private final String value;


    /**
     * Constructs an instance of ConstParam with the specified Builder instance.
     *
     * @param builder the Builder instance used to construct the ConstParam instance
     */
    protected ConstParam(Builder<?, ?> builder) {
        super(builder);
        this.type = builder.type;
        this.value = builder.value;
    }

    /**
     * 获取参数类型。
     *
     * @return 参数类型。
     */
    public String getType() {
        return type;
    }

    /**
     * 获取参数值。
     *
     * @return 参数值。
     */
    public String getValue() {
        return value;
    }

    /**
     * 指定属性时序信息，并获取一个用于构造 {@link ConstParam} 实例的 {@link Builder} 实例。
     *
     * @param timeSeqInfo 属性时序信息。
     * @return 用于构造 {@link ConstParam} 实例的 {@link Builder} 实例。
     */
    public static ConstParam.Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * {@link ConstParam} 的建造器模板类。
     *
     * @see ConstParam
     * @see ConstParam#withTimeSeq(TimeSeqInfo)
     */
    public static abstract class Builder<E extends ConstParam, B extends ConstParam.Builder<E, B>>
        extends AbstractTimeSeqVersion.Builder<E, B> {
        /**
         * 参数类型
         */
        private String type;
        /**
         * 参数值
         */
        private String value;


        /**
         * Constructs a new `Builder` instance with the specified time series information.
         *
         * @param timeSeqInfo the information needed to establish a time series relationship
         */
        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        /**
         * Constructs a new `Builder` instance with the given ID and number.
         *
         * @param id     the ID of the entity
         * @param number the number of the entity
         */
        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Sets the type property for this Builder instance.
         *
         * @param type the type to set as a property
         * @return this Builder instance
         */
        public B type(String type) {
            this.type = type;
            return self();
        }

        /**
         * Sets the value for this ConstParam.Builder instance.
         *
         * @param value the value to set for this ConstParam.Builder instance
         * @return this Builder instance with the value set
         */
        public B value(String value) {
            this.value = value;
            return self();
        }

        @Override
        protected void check() {
            super.check();
        }
    }


    /**
     * 建造器实现。
     */
    private final static class BuilderImpl extends Builder<ConstParam, BuilderImpl> {

        BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public ConstParam building() {
            return new ConstParam(this);
        }


    }

}
