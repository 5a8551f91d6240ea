/*
 * Holds one user-defined exception rule row: the attendance items it watches, a first and a second
 * comparison (relation, fixed value and unit) joined by logic, and the handling to apply with its
 * result item. Rows are made only through ExRuleEntryBuilder, whose build copies every field as
 * given, with no parsing, conversion or checks. This differs from the configuration row, which
 * derives its second-based values itself. exAttribute links the row to an exception configuration
 * parameter row.
 */
package kd.wtc.wtes.business.model.rlex;

import java.math.BigDecimal;
import java.util.Set;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;

/**
 * 异常项目-单据分录参数对象 用户自定义规则
 * <p>
 */
public class ExRuleEntry implements IEntity {

    // region 参数声明
    private long id;

    private String number;
    /** 考勤项目 */
    private Set<Long> attItemIds;

    /** 关系 */
    private String rela;
    /** 固定值 */
    private BigDecimal value;
    /** 固定值单位 */
    private DurationUnitEnum vunit;
    /** 固定值单位转化后的数值 -- 冗余避免每次进行计算设置 */
    private BigDecimal rawConvertValue;


    /** 逻辑*/
    private String logic;
    /** 关系2 */
    private String relas;
    /** 固定值2 */
    private BigDecimal values;
    /** 固定值单位2 */
    private DurationUnitEnum vunits;
    /** 固定值单位转2化后的数值 -- 冗余避免每次进行计算设置 */
    private BigDecimal rawConvertValues;


    /**
     * 处理方式
     */
    private String dealType;
    /**
     * 固定时长
     */
    private BigDecimal addValue;
    /**
     * 固定时长单位
     */
    private DurationUnitEnum appointUnit;
    /** 异常结果 */
    private Long resAttItem;
    /** 关联异常配置参数行Id */
    private Long exAttribute;


    // endregion 参数声明

    // region 属性访问器

    public Set<Long> getAttItemIds() {
        return attItemIds;
    }

    /**
     * Plain text here, whereas the configuration row keeps its handling type as ExDealTypeEnum.
     */
    public String getDealType() {
        return dealType;
    }

    public BigDecimal getAddValue() {
        return addValue;
    }

    public Long getResAttItem() {
        return resAttItem;
    }

    public Long getExAttribute() {
        // Id of the linked exception configuration parameter row, as given to the builder.
        return exAttribute;
    }

    public String getRela() {
        return rela;
    }

    public BigDecimal getValue() {
        return value;
    }

    public DurationUnitEnum getVunit() {
        return vunit;
    }

    public BigDecimal getRawConvertValue() {
        // Returned exactly as the builder received it; nothing here computes it from value and
        // vunit, so keeping the pair consistent is up to whoever fills the builder.
        return rawConvertValue;
    }

    public String getLogic() {
        return logic;
    }

    public String getRelas() {
        return relas;
    }

    public BigDecimal getValues() {
        return values;
    }

    public DurationUnitEnum getVunits() {
        return vunits;
    }

    public BigDecimal getRawConvertValues() {
        // Same as the first converted value: supplied ready-made, never derived here from values
        // and vunits.
        return rawConvertValues;
    }

    public DurationUnitEnum getAppointUnit() {
        return appointUnit;
    }
    // endregion 属性访问器


    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Stores each value as given. No setter checks or converts anything, and setters may be called
     * in any order before build.
     */
    public static final class ExRuleEntryBuilder {
        private long id;
        private String number;
        private Set<Long> attItemIds;
        private String rela;
        private BigDecimal value;
        private DurationUnitEnum vunit;
        private BigDecimal rawConvertValue;
        private String logic;
        private String relas;
        private BigDecimal values;
        private DurationUnitEnum vunits;
        private BigDecimal rawConvertValues;
        private String dealType;
        private BigDecimal addValue;
        private DurationUnitEnum appointUnit;
        private Long resAttItem;
        private Long exAttribute;

        private ExRuleEntryBuilder() {
        }

        /**
         * Each call gives a fresh builder whose id is 0 and whose other fields are null.
         */
        public static ExRuleEntryBuilder newEmp() {
            return new ExRuleEntryBuilder();
        }

        public ExRuleEntryBuilder attItemIds(Set<Long> attItemIds) {
            this.attItemIds = attItemIds;
            return this;
        }

        public ExRuleEntryBuilder rela(String rela) {
            this.rela = rela;
            return this;
        }

        public ExRuleEntryBuilder value(BigDecimal value) {
            this.value = value;
            return this;
        }

        public ExRuleEntryBuilder vunit(DurationUnitEnum vunit) {
            this.vunit = vunit;
            return this;
        }

        public ExRuleEntryBuilder rawConvertValue(BigDecimal rawConvertValue) {
            this.rawConvertValue = rawConvertValue;
            return this;
        }

        public ExRuleEntryBuilder logic(String logic) {
            this.logic = logic;
            return this;
        }

        public ExRuleEntryBuilder relas(String relas) {
            this.relas = relas;
            return this;
        }

        public ExRuleEntryBuilder values(BigDecimal values) {
            this.values = values;
            return this;
        }

        public ExRuleEntryBuilder vunits(DurationUnitEnum vunits) {
            this.vunits = vunits;
            return this;
        }

        public ExRuleEntryBuilder rawConvertValues(BigDecimal rawConvertValues) {
            this.rawConvertValues = rawConvertValues;
            return this;
        }

        public ExRuleEntryBuilder dealType(String dealType) {
            this.dealType = dealType;
            return this;
        }

        public ExRuleEntryBuilder addValue(BigDecimal addValue) {
            this.addValue = addValue;
            return this;
        }

        public ExRuleEntryBuilder appointUnit(DurationUnitEnum appointUnit) {
            this.appointUnit = appointUnit;
            return this;
        }

        public ExRuleEntryBuilder resAttItem(Long resAttItem) {
            this.resAttItem = resAttItem;
            return this;
        }

        public ExRuleEntryBuilder exAttribute(Long exattribute) {
            this.exAttribute = exattribute;
            return this;
        }

        /**
         * Primitive long, so an entry built without calling id gets 0, not null.
         */
        public ExRuleEntryBuilder id(long id) {
            this.id = id;
            return this;
        }

        public ExRuleEntryBuilder number(String number) {
            this.number = number;
            return this;
        }

        /**
         * attItemIds is shared by reference with the set given to the builder, so later changes to
         * that set appear in the built row.
         */
        public ExRuleEntry build() {
            ExRuleEntry exProjectEntry = new ExRuleEntry();
            exProjectEntry.id = this.id;
            exProjectEntry.number = this.number;
            exProjectEntry.attItemIds = this.attItemIds;
            exProjectEntry.rela = this.rela;
            exProjectEntry.value = this.value;
            exProjectEntry.vunit = this.vunit;
            exProjectEntry.rawConvertValue = this.rawConvertValue;
            exProjectEntry.logic = this.logic;
            exProjectEntry.relas = this.relas;
            exProjectEntry.values = this.values;
            exProjectEntry.vunits = this.vunits;
            exProjectEntry.rawConvertValues = this.rawConvertValues;
            exProjectEntry.dealType = this.dealType;
            exProjectEntry.addValue = this.addValue;
            exProjectEntry.appointUnit = this.appointUnit;
            exProjectEntry.resAttItem = this.resAttItem;
            exProjectEntry.exAttribute = this.exAttribute;
            return exProjectEntry;
        }
    }
}
