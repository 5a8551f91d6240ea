/*
 * Holds one time-sequenced version of an attendance item definition: its typing, unit and
 * precision settings, links to previous-period and previous-year items, combination members and
 * several flags. Instances come only from the nested builder. One of the three static factories
 * chooses how the time-sequence base is seeded: from a TimeSeqInfo, from an id and number, or from
 * an existing spec. The fluent setters then fill the item fields, and BuilderImpl.building()
 * passes the builder to the protected constructor, which copies the fields across. Apart from the
 * extension attribute map, which the builder never carries and which keeps a public setter, no
 * field here can be changed after the spec is built.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤项目原型 AttItemSpecBo对象
 *
 */
public class AttItemSpec extends AbstractTimeSeqVersion {

    /**
     * 数据类型
     */
    private final DataType dataType;

    /**
     * 项目类型
     */
    private final String itemType;

    /**
     * 单位
     */
    private final String unit;

    /**
     * 数据精度
     */
    private final int dataAccuracy;

    /**
     * 小数位数尾数处理
     */
    private final String precisionTail;

    /**
     * 转移类型
     */
    private final String transferType;

    /**
     * 上期项目
     */
    private final long lastTermItemBid;

    /**
     * 上年项目
     */
    private final long lastYearItemBid;

    /**
     * 是否组合变量
     */
    private final boolean combo;

    /**
     * 组合项目列表
     */
    private final List<Long> comboItemBids;

    /**
     * 是否工资项目
     */
    private final boolean salaryItem;

    /**
     * 是否原始项目
     */
    private final boolean originalItem;

    /**
     * 是否持久化
     */
    private final boolean persistence;

    /**
     * 名称
     */
    private String name;
    /**
     * 扩展属性
     */
    private Map<String, Object> extAttribute;

    /**
     * Copies each builder field one to one, with no defaulting or validation of its own. Unset
     * primitives arrive as 0 or false and unset references as null. comboItemBids is the builder's
     * own list instance, so later changes to that list are seen by the spec. extAttribute is not
     * read from the builder and starts as null.
     */
    protected AttItemSpec(final Builder<?, ?> builder) {
        super(builder);

        this.dataType = builder.dataType;
        this.itemType = builder.itemType;
        this.unit = builder.unit;
        this.dataAccuracy = builder.dataAccuracy;
        this.precisionTail = builder.precisionTail;
        this.transferType = builder.transferType;
        this.lastTermItemBid = builder.lastTermItemBid;
        this.lastYearItemBid = builder.lastYearItemBid;
        this.combo = builder.combo;
        this.comboItemBids = builder.comboItemBids;
        this.salaryItem = builder.salaryItem;
        this.originalItem = builder.originalItem;
        this.persistence = builder.persistence;
        this.name = builder.name;
    }

    /**
     * Starts a builder whose time-sequence base is seeded from the given TimeSeqInfo; every item
     * field keeps its Java default until its setter is called.
     */
    public static Builder<?, ?> withTimeSeq(final TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * Starts a builder seeded only with an id and a number instead of a TimeSeqInfo; item fields
     * again start at their defaults.
     */
    public static Builder<?, ?> withNonTimeSeq(final long id, final String number) {
        return new BuilderImpl(id, number);
    }

    /**
     * Starts a builder prefilled from an existing spec, so a caller can change a few fields and
     * build a new instance. The source's comboItemBids list is reused, not copied, and its
     * extAttribute is not carried over.
     */
    public static Builder<?, ?> withCopy(final AttItemSpec attItemSpec) {
        return new BuilderImpl(attItemSpec);
    }

    /**
     * Generic so that subclasses keep their own type through chained calls: E is the product type
     * and B is the concrete builder returned by self(), which each setter returns after storing
     * its value.
     */
    public abstract static class Builder<E extends AttItemSpec, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {

        /**
         * 数据类型
         */
        private DataType dataType;

        /**
         * 项目类型
         */
        private String itemType;

        /**
         * 单位
         */
        private String unit;

        /**
         * 数据精度
         */
        private int dataAccuracy;

        /**
         * 小数位数尾数处理
         */
        private String precisionTail;

        /**
         * 转移类型
         */
        private String transferType;

        /**
         * 上期项目
         */
        private long lastTermItemBid;

        /**
         * 上年项目
         */
        private long lastYearItemBid;

        /**
         * 是否组合变量
         */
        private boolean combo;

        /**
         * 组合项目列表
         */
        private List<Long> comboItemBids;

        /**
         * 是否工资项目
         */
        private boolean salaryItem;

        /**
         * 是否原始项目
         */
        private boolean originalItem;

        /**
         * 是否持久化
         */
        private boolean persistence;

        /**
         * 名称
         */
        private String name;

        protected Builder(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(final long id, final String number) {
            super(id, number);
        }

        /**
         * super(source) seeds the time-sequence part, then each item field is read through the
         * source's public getters; the combination list reference ends up shared with the source.
         */
        protected Builder(final E source) {
            super(source);

            this.dataType = source.getDataType();
            this.itemType = source.getItemType();
            this.unit = source.getUnit();
            this.dataAccuracy = source.getDataAccuracy();
            this.precisionTail = source.getPrecisionTail();
            this.transferType = source.getTransferType();
            this.lastTermItemBid = source.getLastTermItemBid();
            this.lastYearItemBid = source.getLastYearItemBid();
            this.combo = source.isCombo();
            this.comboItemBids = source.getComboItemBids();
            this.salaryItem = source.isSalaryItem();
            this.originalItem = source.isOriginalItem();
            this.persistence = source.isPersistence();
            this.name = source.getName();
        }

        public B dataType(final DataType dataType) {
            this.dataType = dataType;
            return self();
        }

        public B itemType(final String itemType) {
            this.itemType = itemType;
            return self();
        }

        public B unit(final String unit) {
            this.unit = unit;
            return self();
        }

        public B dataAccuracy(final int dataAccuracy) {
            this.dataAccuracy = dataAccuracy;
            return self();
        }

        public B precisionTail(final String precisionTail) {
            this.precisionTail = precisionTail;
            return self();
        }

        public B transferType(final String transferType) {
            this.transferType = transferType;
            return self();
        }

        /**
         * An unset link holds 0, since the field is a primitive long; the same applies to
         * lastYearItemBid.
         */
        public B lastTermItemBid(final long lastTermItemBid) {
            this.lastTermItemBid = lastTermItemBid;
            return self();
        }

        public B lastYearItemBid(long lastYearItemBid) {
            this.lastYearItemBid = lastYearItemBid;
            return self();
        }

        public B combo(boolean combo) {
            this.combo = combo;
            return self();
        }

        /**
         * Stores the list by reference, so mutations made after this call still reach the built
         * spec.
         */
        public B comboItemBids(List<Long> comboItemBids) {
            this.comboItemBids = comboItemBids;
            return self();
        }

        public B salaryItem(final boolean salaryItem) {
            this.salaryItem = salaryItem;
            return self();
        }

        public B originalItem(final boolean originalItem) {
            this.originalItem = originalItem;
            return self();
        }

        public B persistence(final boolean persistence) {
            this.persistence = persistence;
            return self();
        }

        public B name(final String name) {
            this.name = name;
            return self();
        }

        public DataType getDataType() {
            return dataType;
        }

        public String getItemType() {
            return itemType;
        }

        public String getUnit() {
            return unit;
        }

        public int getDataAccuracy() {
            return dataAccuracy;
        }

        public String getPrecisionTail() {
            return precisionTail;
        }

        public String getTransferType() {
            return transferType;
        }

        public long getLastTermItemBid() {
            return lastTermItemBid;
        }

        public long getLastYearItemBid() {
            return lastYearItemBid;
        }

        public boolean isCombo() {
            return combo;
        }

        public List<Long> getComboItemBids() {
            return comboItemBids;
        }

        public boolean isSalaryItem() {
            return salaryItem;
        }

        public boolean isOriginalItem() {
            return originalItem;
        }

        public boolean isPersistence() {
            return persistence;
        }

        /**
         * Adds no checks of its own: only the base time-sequence checks run, so none of the item
         * fields declared here are validated.
         */
        @Override
        protected void check() {
            super.check();
        }
    }

    /**
     * Sole concrete builder in this file; it closes the generic loop by binding E to AttItemSpec
     * and B to itself.
     */
    private static final class BuilderImpl
            extends Builder<AttItemSpec, BuilderImpl> {

        BuilderImpl(final AttItemSpec attItemSpec) {
            super(attItemSpec);
        }

        BuilderImpl(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        BuilderImpl(final long id, final String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        /**
         * Creates the spec by handing this builder to the protected constructor, which reads
         * whatever fields have been set so far.
         */
        @Override
        public AttItemSpec building() {
            return new AttItemSpec(this);
        }
    }

    @NotNull
    public DataType getDataType() {
        return dataType;
    }

    public String getItemType() {
        return itemType;
    }

    @NotNull
    public String getUnit() {
        return unit;
    }

    public int getDataAccuracy() {
        return dataAccuracy;
    }

    public String getPrecisionTail() {
        return precisionTail;
    }

    public String getTransferType() {
        return transferType;
    }

    public long getLastTermItemBid() {
        return lastTermItemBid;
    }

    public long getLastYearItemBid() {
        return lastYearItemBid;
    }

    public boolean isCombo() {
        return combo;
    }

    public List<Long> getComboItemBids() {
        return comboItemBids;
    }

    public boolean isSalaryItem() {
        return salaryItem;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public boolean isPersistence() {
        return persistence;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    /**
     * Stores the map by reference; this is the only setter on a built spec, and the builder paths
     * never fill this field.
     */
    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }
}
