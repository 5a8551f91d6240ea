/*
 * Holds one step of an accounting phase as an immutable value, built only through the nested
 * generic builder. The two static entry points choose between time-sequenced and plain id/number
 * construction; chained setters fill the builder, and the constructor copies its fields once.
 * getIndex links the step back to its phase, finding where this step sits among the phase's steps
 * valid on a given date. The builder's check makes evaluatorName mandatory for every unit type
 * except "formula".
 */
package kd.wtc.wtes.business.core.scheme;

import java.time.LocalDate;
import java.util.List;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;

/**
 * 核算阶段步骤配置，描述核算活动实现阶段中的每个步骤
 */
public class TieStepConfig extends AbstractTimeSeqVersion {

    /**
     * 归属单元类型，取值范围与单据中定义一致；
     */
    private String tieUnitType;
    /**
     * 过滤器名称；
     */
    @Nullable
    private String filterName;
    /**
     * 控制因子名称
     */
    private String evaluatorName;
    /**
     * 阶段属性信息
     */
    private TiePhaseConfig phaseProperties;

    /**
     * Set only from the builder's name and number setters; getNumber returns this number field,
     * not the number passed to withNonTimeSeq.
     */
    private String name;
    private String number;

    private String accountType;
    private Long stepEntryId;
    private Long evaluatorId;

    /**
     * Copies each builder field except checkerName, which stays on the builder; later changes to
     * the builder do not reach this instance.
     */
    protected TieStepConfig(Builder<?, ?> builder) {
        super(builder);
        this.tieUnitType = builder.tieUnitType;
        this.filterName = builder.filterName;
        this.evaluatorName = builder.evaluatorName;
        this.evaluatorId = builder.evaluatorId;
        this.phaseProperties = builder.phaseProperties;
        this.name = builder.name;
        this.accountType = builder.accountType;
        this.number = builder.number;
        this.stepEntryId = builder.stepEntryId;
    }

    /**
     * Starts a builder whose version data comes from timeSeqInfo.
     */
    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * Starts a builder identified only by id and number, without time-sequence info.
     */
    public static Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(id, number);
    }

    public String getName() {
        return name;
    }

    public String getTieUnitType() {
        return tieUnitType;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getEvaluatorName() {
        return evaluatorName;
    }

    public TiePhaseConfig getPhaseProperties() {
        return phaseProperties;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public String getAccountType() {
        return accountType;
    }

    public Long getEvaluatorId() {
        return evaluatorId;
    }

    /**
     * Returns the value given to Builder.number, which overrides the parent setter and keeps the
     * number here.
     */
    @Override
    public String getNumber() {
        return number;
    }

    /**
     * Gives this step's zero-based position among the phase's steps for inDate, or -1 when it is
     * not among them; for a list [A, this, C] the result is 1.
     */
    public byte getIndex(LocalDate inDate) {
        // phaseProperties must be non-null here, or this line throws NullPointerException.
        List<TieStepConfig> stepConfigs = this.getPhaseProperties().getStepConfigsByDate(inDate);

        for (int i = 0; i < stepConfigs.size(); i++) {
            // The match uses equals, so the result depends on how the parent type defines
            // equality.
            if (this.equals(stepConfigs.get(i))) {
                return (byte) i;
            }
        }

        return -1;

    }

    /**
     * Closes the self-typed generic with itself, so each chained setter returns BuilderImpl and
     * building yields a TieStepConfig.
     */
    private static class BuilderImpl extends Builder<TieStepConfig, BuilderImpl> {

        protected BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected BuilderImpl(long id, String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        /**
         * Delegates to Builder.check, keeping the evaluatorName rule.
         */
        @Override
        protected void check() {
            super.check();
        }

        @Override
        public TieStepConfig building() {
            return new TieStepConfig(this);
        }
    }

    /**
     * 构建器
     *
     * @param <B> 构建器类型
     */
    public static abstract class Builder<E extends TieStepConfig, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B> {

        private String name;

        private String number;

        private String tieUnitType;

        private String filterName;

        private String evaluatorName;

        private Long evaluatorId;

        /**
         * Kept only on the builder; getter, setter and toString read it, but the built config does
         * not store it.
         */
        private String checkerName;

        private TiePhaseConfig phaseProperties;

        private Long stepEntryId;

        private String accountType;


        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        public B name(String name) {
            this.name = name;
            return self();
        }

        /**
         * Stores the number here and does not call the parent setter.
         */
        @Override
        public B number(String number) {
            this.number = number;
            return self();
        }

        public B tieUnitType(String tieUnitType) {
            this.tieUnitType = tieUnitType;
            return self();
        }

        public B filterName(String filterName) {
            this.filterName = filterName;
            return self();
        }

        public B evaluatorName(String evaluatorName) {
            this.evaluatorName = evaluatorName;
            return self();
        }

        public B checkerName(String checkerName) {
            this.checkerName = checkerName;
            return self();
        }

        public B phaseProperties(TiePhaseConfig phaseProperties) {
            this.phaseProperties = phaseProperties;
            return self();
        }

        public B accountType(String accountType) {
            this.accountType = accountType;
            return self();
        }

        public B stepEntryId(Long stepEntryId) {
            this.stepEntryId = stepEntryId;
            return self();
        }
        public B evaluatorId(Long evaluatorId) {
            this.evaluatorId = evaluatorId;
            return self();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTieUnitType() {
            return tieUnitType;
        }

        public void setTieUnitType(String tieUnitType) {
            this.tieUnitType = tieUnitType;
        }

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public String getEvaluatorName() {
            return evaluatorName;
        }

        public void setEvaluatorName(String evaluatorName) {
            this.evaluatorName = evaluatorName;
        }

        public String getCheckerName() {
            return checkerName;
        }

        public void setCheckerName(String checkerName) {
            this.checkerName = checkerName;
        }

        public TiePhaseConfig getPhaseProperties() {
            return phaseProperties;
        }

        public void setPhaseProperties(TiePhaseConfig phaseProperties) {
            this.phaseProperties = phaseProperties;
        }

        /**
         * Does not call the parent check; the only rule is that evaluatorName must be non-blank
         * whenever tieUnitType is not "formula".
         */
        @Override
        protected void check() {
            // Example: tieUnitType "formula" skips the assertion; any other unit type with a blank
            // evaluatorName makes Assert.notBlank fail.
            if (!HRStringUtils.equals(this.tieUnitType, "formula")) {
                Assert.notBlank(this.evaluatorName, "evaluatorName");
            }
        }


        @Override
        public String toString() {
            return "Builder{" +
                    "name='" + name + '\'' +
                    ", tieUnitType='" + tieUnitType + '\'' +
                    ", filterName='" + filterName + '\'' +
                    ", evaluatorName='" + evaluatorName + '\'' +
                    ", checkerName='" + checkerName + '\'' +
                    ", phaseProperties=" + phaseProperties +
                    ", stepEntryId=" + stepEntryId +
                    '}';
        }
    }

    /**
     * Reads id and number through the getters, so number shows the builder-supplied value.
     */
    @Override
    public String toString() {
        return "TieStepConfig{" +
                "id='" + getId() + '\'' +
                ", number='" + getNumber() + '\'' +
                ", tieUnitType='" + tieUnitType + '\'' +
                ", filterName='" + filterName + '\'' +
                ", evaluatorName='" + evaluatorName + '\'' +
                '}';
    }
}
