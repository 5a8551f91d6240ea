package kd.wtc.wtes.business.model;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * A time-sequenced version that holds a filter expression as a JSON string.
 */
public class DasoConf extends AbstractTimeSeqVersion {

    /**
     * 过滤条件
     */
    private String coditionStr;

    /**
     * Transient, so it is not serialized. After deserialization it starts as null and is parsed
     * again from coditionStr on first use.
     */
    private transient AccessDto accessDto;

    private transient kd.wtc.wtbs.business.daterange.access.AccessDto accessDtowtbs;


    public DasoConf(Builder<?, ?> builder) {
        super(builder);
        // The parsed caches start as null here and are filled only by the getters.
        coditionStr = builder.coditionStr;


    }

    public String getCoditionStr() {
        return coditionStr;
    }

    /**
     * Parses the filter expression on first call and caches it. A failed parse is not cached, so
     * every later call tries again and throws again. The exception carries the raw expression.
     */
    public AccessDto getCondition() {
        if (this.accessDto == null) {
            try {
                this.accessDto = SerializationUtils.fromJsonString(coditionStr, AccessDto.class);
            } catch (Exception e) {
                throw new WtesException(e, ResManager.loadKDString("无法解析过滤表达式:","AccessServiceImpl_1","wtc-wtes-business", coditionStr));
            }
        }
        return accessDto;
    }

    /**
     * Parses the same expression into the wtbs AccessDto type. Its cache is kept apart from
     * getCondition's, so each type is parsed at most once.
     */
    public kd.wtc.wtbs.business.daterange.access.AccessDto getConditionWtbs() {
        if (this.accessDtowtbs == null) {
            try {
                this.accessDtowtbs = SerializationUtils.fromJsonString(coditionStr, kd.wtc.wtbs.business.daterange.access.AccessDto.class);
            } catch (Exception e) {
                throw new WtesException(e, ResManager.loadKDString("无法解析过滤表达式:","AccessServiceImpl_1","wtc-wtes-business", coditionStr));
            }
        }
        return accessDtowtbs;
    }


    /**
     * 指定属性时序信息，并获取一个用于构造 {@link DasoConf} 实例的 {@link Builder} 实例。
     *
     * @param timeSeqInfo 属性时序信息。
     * @return 用于构造 {@link DasoConf} 实例的 {@link Builder} 实例。
     */
    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * 指定非时序信息，并获取一个用于构造 {@link DasoConf} 实例的 {@link Builder} 实例。
     *
     * @param id     非时序实例 ID 编号。
     * @param number 业务编码。
     * @return 用于构造 {@link DasoConf} 实例的 {@link Builder} 实例。
     */
    public static Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(id, number);
    }

    /**
     * 以指定实例复制属性创建一个 {@link Builder} 实例。
     *
     * @param dasoConf 用于复制构造 {@link Builder} 实例的原型实例对象。
     * @return 用于构造 {@link DasoConf} 实例的 {@link Builder} 实例。
     */
    public static Builder<?,?> withCopy(DasoConf dasoConf) {
        return new BuilderImpl(dasoConf);
    }
    public void setCoditionStr(String coditionStr) {
        this.coditionStr = coditionStr;
    }

    /**
     * {@link DasoConf} 的建造器模板类。
     *
     * @see DasoConf
     * @see DasoConf#withTimeSeq(TimeSeqInfo)
     * @see DasoConf#withNonTimeSeq(long, String)
     * @see DasoConf#withCopy(DasoConf)
     */
    public static abstract class Builder<E extends DasoConf, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {


        /**
         * 过滤条件
         */
        private String coditionStr;

        /**
         * 以指定属性时序信息构造一个 {@link Builder} 实例。
         *
         * @param timeSeqInfo 属性时序信息。
         */
        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        /**
         * 以指定标识与业务编号构造一个 {@link Builder} 实例。
         *
         * @param id     实例对象标识。
         * @param number 业务编号。
         */
        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * 以指定实例复制属性构造一个 {@link Builder} 实例对象。
         *
         * @param source 用于复制构造 {@link DasoConf} 的原型实例。
         */
        protected Builder(E source) {
            super(source);
            // Only the expression string is copied. The new instance parses its own conditions on
            // demand.
            this.coditionStr = source.getCoditionStr();
        }


        /**
         * Returns self() so that chained calls keep the concrete builder type B.
         */
        public B coditionStr(String coditionStr) {
            this.coditionStr = coditionStr;
            return self();
        }

    }


    /**
     * 建造器实现。
     */
    private static final class BuilderImpl extends Builder<DasoConf, BuilderImpl> {
        protected BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected BuilderImpl(long id, String number) {
            super(id, number);
        }

        protected BuilderImpl(DasoConf source) {
            super(source);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        protected DasoConf building() {
            return new DasoConf(this);
        }
    }


}
