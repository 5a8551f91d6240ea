/*
 * Holds one exception configuration row: the attendance item and punch range it applies to, how
 * the exception is handled, thresholds with their units, rounding, a fixed duration and the result
 * items. ExConfigEntryBuilder gathers the values, and build copies them into a new entry; build is
 * the only place the fields get set. Two steps do more than store a value. The backSet JSON is
 * parsed into a RuleConditionInfo when it reaches the builder. build converts culValue and
 * maxValue into second-based values through DurationUnitEnum, so later checks can compare
 * durations in one unit.
 */
package kd.wtc.wtes.business.model.rlex;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 异常配置-分录领域对象
 *
 */
public class ExConfigEntry implements IEntity {

    // region 参数声明
    private static final Log LOG = LogFactory.getLog(ExConfigEntry.class);

    /**
     * Primitive, so the builder's Long id is unboxed at build and must not be null.
     */
    private long id;

    private String number;

    /** 关联考勤项目 */
    private Long origAttItem;
    /** 关联打卡范围 */
    private Long punchCard;
    /** 共用选择框 */
    private ExDealTypeEnum dealType;

    // param1
    /** 自定义组件 -- conditionInfo -- 后台需要序列化成javabean 注意处理 */
    private String backSet;
    /** 存储使用 */
    private transient RuleConditionInfo backSetCondition;
    /** 异常范围 */
    private String are;
    /** 判定分钟数 */
    // 单位为中文 天 时 分
    private BigDecimal culValue;
    /** 单位 */
    private DurationUnitEnum unit;
    // 单位为秒的值
    private BigDecimal culValueSecond;

    // param2
    /** 逻辑判断 */
    private String logic;
    /** 连续的异常范围 */
    private String bre;
    /** 最大值 */
    // 单位为中文 天 时 分
    private BigDecimal maxValue;
    //  最大值单位为秒的值
    private BigDecimal maxValueSecond;
    /** 单位 */
    private DurationUnitEnum aunit;

    // param3
    /** 处理方式 */
    private String dealMethod;
    /** 进位规则 */
    private Long roundRule;
    // param4
    /** 固定时长 */
    private BigDecimal timeValue;
    /** 单位 */
    private DurationUnitEnum appointUnit;
    // param5
    /** 结果项目 */
    private List<Long> resultAttItems;

    // endregion 参数声明

    // region 属性访问器
    public ExDealTypeEnum getDealType() {
        return dealType;
    }

    public String getAre() {
        return are;
    }

    public DurationUnitEnum getUnit() {
        return unit;
    }

    public String getLogic() {
        return logic;
    }

    public String getBre() {
        return bre;
    }

    public DurationUnitEnum getAunit() {
        return aunit;
    }


    public Long getOrigAttItem() {
        return origAttItem;
    }

    public Long getPunchCard() {
        return punchCard;
    }

    public String getBackSet() {
        return backSet;
    }

    public BigDecimal getCulValue() {
        return culValue;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public String getDealMethod() {
        return dealMethod;
    }

    public Long getRoundRule() {
        return roundRule;
    }

    public BigDecimal getTimeValue() {
        return timeValue;
    }

    public List<Long> getResultAttItems() {
        return resultAttItems;
    }

    /**
     * Filled only in build from culValue and unit; the builder has no setter for it, so it cannot
     * disagree with them.
     */
    public BigDecimal getCulValueSecond() {
        return culValueSecond;
    }

    /**
     * Filled only in build from maxValue and aunit, the same way as the culValue pair.
     */
    public BigDecimal getMaxValueSecond() {
        return maxValueSecond;
    }

    /**
     * Parsed form of backSet, null when backSet was null or empty. Marked transient, so Java
     * serialization leaves it out while backSet is kept.
     */
    public RuleConditionInfo getBackSetCondition() {
        return backSetCondition;
    }
    // endregion 属性访问器

    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public DurationUnitEnum getAppointUnit() {
        return appointUnit;
    }

    /**
     * Holds every entry field except the two second-based values, which build derives. Setters may
     * be called in any order before build.
     */
    public static final class ExConfigEntryBuilder {
        private Long id;
        private String number;
        private Long punchCard;
        private String backSet;
        private String are;
        private BigDecimal culValue;
        private DurationUnitEnum unit;
        private String logic;
        private String bre;
        private BigDecimal maxValue;
        private DurationUnitEnum aunit;
        private Long roundRule;
        private String dealMethod;
        private BigDecimal timeValue;
        private DurationUnitEnum appointUnit;
        private ExDealTypeEnum dealType;
        private List<Long> resultAttItems;
        private Long origAttItem;
        private transient RuleConditionInfo backSetCondition;

        private ExConfigEntryBuilder() {
        }

        /**
         * Returns a fresh builder with every field null.
         */
        public static ExConfigEntryBuilder getEmp() {
            return new ExConfigEntryBuilder();
        }

        public ExConfigEntryBuilder origAttItem(Long origAttItem) {
            this.origAttItem = origAttItem;
            return this;
        }

        public ExConfigEntryBuilder punchCard(Long punchCard) {
            this.punchCard = punchCard;
            return this;
        }

        /**
         * Parses non-empty text at once, so malformed JSON fails here and not during rule
         * evaluation. Null or empty text is stored but leaves backSetCondition as it was. On
         * failure the message is logged at warn level and a WtesException is thrown with the
         * parameter-validation error code and a fixed message.
         */
        public ExConfigEntryBuilder backSet(String backSet) {
            this.backSet = backSet;
            if (HRStringUtils.isNotEmpty(backSet)) {
                try {
                    backSetCondition = SerializationUtils.fromJsonString(backSet, RuleConditionInfo.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(),
                        "JsonProcessingException");
                }
            }
            return this;
        }


        public ExConfigEntryBuilder are(String are) {
            this.are = are;
            return this;
        }

        public ExConfigEntryBuilder culValue(BigDecimal culValue) {
            this.culValue = culValue;
            return this;
        }

        public ExConfigEntryBuilder unit(DurationUnitEnum unit) {
            this.unit = unit;
            return this;
        }

        public ExConfigEntryBuilder logic(String logic) {
            this.logic = logic;
            return this;
        }

        public ExConfigEntryBuilder bre(String bre) {
            this.bre = bre;
            return this;
        }

        public ExConfigEntryBuilder maxValue(BigDecimal maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public ExConfigEntryBuilder aunit(DurationUnitEnum aunit) {
            this.aunit = aunit;
            return this;
        }

        public ExConfigEntryBuilder roundRule(Long roundRule) {
            this.roundRule = roundRule;
            return this;
        }

        public ExConfigEntryBuilder dealMethod(String dealMethod) {
            this.dealMethod = dealMethod;
            return this;
        }

        public ExConfigEntryBuilder timeValue(BigDecimal timeValue) {
            this.timeValue = timeValue;
            return this;
        }

        public ExConfigEntryBuilder appointUnit(DurationUnitEnum appointUnit) {
            this.appointUnit = appointUnit;
            return this;
        }

        public ExConfigEntryBuilder resultAttItems(List<Long> resultAttItems) {
            this.resultAttItems = resultAttItems;
            return this;
        }

        public ExConfigEntryBuilder dealType(ExDealTypeEnum dealType) {
            this.dealType = dealType;
            return this;
        }

        public ExConfigEntryBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public ExConfigEntryBuilder number(String number) {
            this.number = number;
            return this;
        }

        /**
         * id, unit and aunit must all be set before build. id is unboxed into a primitive, and the
         * codes of both units are read for the second conversion, so a null in any of them ends in
         * NullPointerException.
         */
        public ExConfigEntry build() {
            ExConfigEntry configDealEntryPackage = new ExConfigEntry();
            configDealEntryPackage.id = this.id;
            configDealEntryPackage.number = this.number;
            configDealEntryPackage.punchCard = this.punchCard;
            configDealEntryPackage.dealType = this.dealType;
            configDealEntryPackage.backSet = this.backSet;
            configDealEntryPackage.are = this.are;
            configDealEntryPackage.culValue = this.culValue;
            configDealEntryPackage.unit = this.unit;
            configDealEntryPackage.logic = this.logic;
            configDealEntryPackage.bre = this.bre;
            configDealEntryPackage.maxValue = this.maxValue;
            configDealEntryPackage.aunit = this.aunit;
            configDealEntryPackage.roundRule = this.roundRule;
            configDealEntryPackage.dealMethod = this.dealMethod;
            configDealEntryPackage.timeValue = this.timeValue;
            configDealEntryPackage.appointUnit = this.appointUnit;
            // The result item list is shared by reference with the list given to the builder.
            configDealEntryPackage.resultAttItems = this.resultAttItems;
            configDealEntryPackage.origAttItem = this.origAttItem;
            // The conversion is done once here, so later comparisons need not repeat it; culValue
            // is read in the unit given by unit.
            configDealEntryPackage.culValueSecond = DurationUnitEnum.changeValueToSecond(this.unit.getCode(),
                culValue);
            // maxValue has its own unit, aunit, which can differ from unit, so the two thresholds
            // are converted separately.
            configDealEntryPackage.maxValueSecond = DurationUnitEnum.changeValueToSecond(this.aunit.getCode(),
                maxValue);
            configDealEntryPackage.backSetCondition = this.backSetCondition;
            return configDealEntryPackage;
        }
    }
}
