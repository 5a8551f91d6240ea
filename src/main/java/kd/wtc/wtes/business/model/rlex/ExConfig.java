/*
 * Holds one dated version of an exception configuration: its exception type, several switches, a
 * rule condition and its entry rows. Instances come from ExConfigBuilder, which collects values
 * through chained calls and copies them into a new object in build. The object has no setters
 * afterwards. The conditions JSON text is parsed into a RuleConditionInfo as soon as it reaches
 * the builder, so malformed text fails early and not during evaluation. The time sequence info
 * passed to the constructor is what getTimeSeqInfo reports to the base class.
 */
package kd.wtc.wtes.business.model.rlex;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 异常配置-单据领域对象 根据日期缓存时使用婉转结构
 *
 */
public class ExConfig extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 4872919376397828727L;

    // region 参数声明
    private static final Log LOG = LogFactory.getLog(ExConfig.class);

    private TimeSeqInfo timeSeqEntity;

    private Long exTypeId;
    /** 是否预设 ，false-自定义 */
    private boolean isCustom;
    /** 转换公式合并，true-合并公式 */
    private boolean isAllPunchCard;
    /** 启用弹性考勤的时候生效 */
    private boolean isFlexAttendance;
    private boolean isOff;

    /**
     * Raw JSON of the rule condition; conditionInfo holds its parsed form, and the builder sets
     * the two together.
     */
    private String conditions;

    private List<ExConfigEntry> entryList;

    /**
     * Marked transient, so Java serialization leaves it out: a deserialized copy returns null here
     * while getConditions still has the text.
     */
    private transient RuleConditionInfo conditionInfo;

    private Long periodFilter;

    // endregion 参数声明

    // region 属性访问器
    public String getConditions() {
        return conditions;
    }

    public List<ExConfigEntry> getEntryList() {
        return entryList;
    }

    public Long getExTypeId() {
        return exTypeId;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public Long getPeriodFilter() {
        return periodFilter;
    }

    public boolean isAllPunchCard() {
        return isAllPunchCard;
    }

    public boolean isFlexAttendance() {
        return isFlexAttendance;
    }

    public boolean isOff() {
        return isOff;
    }

    public RuleConditionInfo getConditionInfo() {
        return conditionInfo;
    }

    /**
     * Reports to the base class the time sequence info given at construction.
     */
    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqEntity;
    }
    // endregion 属性访问器

    // region 构造方法
    public ExConfig(long id, String number, TimeSeqInfo timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
    }

    /**
     * Setters may be called in any order before build; only conditions does more than store its
     * value.
     */
    public static final class ExConfigBuilder {
        private Long id;

        private String number;

        private TimeSeqInfo timeSeqEntity;

        private Long exTypeId;
        /** 是否预设 ，false-自定义 */
        private boolean isCustom;
        /** 转换公式合并，true-合并公式 */
        private boolean isAllPunchCard;
        /** 启用弹性考勤的时候生效 */
        private boolean isFlexAttendance;
        private boolean isOff;

        private String conditions;

        private transient RuleConditionInfo conditionInfo;

        private List<ExConfigEntry> entryList;

        private Long periodFilter;

        private ExConfigBuilder() {
        }

        public static ExConfigBuilder newEmp() {
            return new ExConfigBuilder();
        }

        public ExConfigBuilder timeSeqEntity(TimeSeqInfo timeSeqEntity) {
            this.timeSeqEntity = timeSeqEntity;
            return this;
        }

        public ExConfigBuilder exTypeId(Long exTypeId) {
            this.exTypeId = exTypeId;
            return this;
        }

        public ExConfigBuilder periodFilter(Long periodFilter) {
            this.periodFilter = periodFilter;
            return this;
        }

        public ExConfigBuilder isCustom(boolean isCustom) {
            this.isCustom = isCustom;
            return this;
        }

        public ExConfigBuilder isAllPunchCard(boolean isAllPunchCard) {
            this.isAllPunchCard = isAllPunchCard;
            return this;
        }

        public ExConfigBuilder isFlexAttendance(boolean isFlexAttendance) {
            this.isFlexAttendance = isFlexAttendance;
            return this;
        }

        public ExConfigBuilder isOff(boolean isOff) {
            this.isOff = isOff;
            return this;
        }

        /**
         * A non-empty text is parsed right away. Null or empty text is stored but leaves
         * conditionInfo as it was, which is null on a fresh builder. On a parse failure the
         * message is logged at warn level and a WtesException is thrown with the
         * parameter-validation error code and a fixed message.
         */
        public ExConfigBuilder conditions(String conditions) {
            this.conditions = conditions;
            if (HRStringUtils.isNotEmpty(conditions)) {
                try {
                    conditionInfo = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
                }
            }
            return this;
        }

        public ExConfigBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public ExConfigBuilder number(String number) {
            this.number = number;
            return this;
        }

        public ExConfigBuilder entryList(List<ExConfigEntry> entryList) {
            this.entryList = entryList;
            return this;
        }

        /**
         * id must be set before build, because the constructor takes a primitive long and unboxing
         * a null id throws NullPointerException. The entry list is kept by reference, so later
         * changes to the caller's list show through.
         */
        public ExConfig build() {
            ExConfig exConfigEntryPackage = new ExConfig(id, number, this.timeSeqEntity);
            exConfigEntryPackage.timeSeqEntity = this.timeSeqEntity;
            exConfigEntryPackage.exTypeId = this.exTypeId;
            exConfigEntryPackage.isCustom = this.isCustom;
            exConfigEntryPackage.isAllPunchCard = this.isAllPunchCard;
            exConfigEntryPackage.isFlexAttendance = this.isFlexAttendance;
            exConfigEntryPackage.isOff = this.isOff;
            exConfigEntryPackage.conditions = this.conditions;
            exConfigEntryPackage.entryList = this.entryList;
            exConfigEntryPackage.periodFilter = this.periodFilter;
            exConfigEntryPackage.conditionInfo = conditionInfo;
            return exConfigEntryPackage;
        }
    }
    // endregion 构造方法
}
