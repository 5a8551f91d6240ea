/*
 * Describes one phase of a scheme. It holds the phase's decision configs, its time-sequenced step
 * configurations, the owning TieScheme, an order index, the template number and name, a creation
 * result, save and delete flags, and ids. Instances are made only through the builder: with()
 * returns a BuilderImpl, each chained setter returns self(), and BuilderImpl's building hook calls
 * the protected constructor, which copies every builder field. getStepConfigsByDate turns each
 * time-sequenced step into the version in effect on a date. The list getters hand out views
 * wrapped by CollectionUtils.unmodifiableList.
 */
package kd.wtc.wtes.business.core.scheme;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.builder.DetectableBuilder;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 阶段
 */
public class TiePhaseConfig {

    /**
     * The builder's list reference is kept as is, not copied, so whoever passed it to the builder
     * can still change it after construction.
     */
    private final List<DecisionConfig> executorDecision;

    /**
     * Each entry is one step whose configuration has versions over time. The order of entries is
     * the order kept by getStepConfigsByDate.
     */
    private final List<TimeSeqBo<TieStepConfig>> executorProperties;

    /**
     * Back-reference to the owning scheme. toString dereferences it, so it must be set on the
     * builder for toString to work.
     */
    private final TieScheme planProperties;

    private final int index;
    /**
     * 编码
     * 就是规则模版编码
     */
    private final String number;

    /**
     * 规则模版名称
     */
    private final String name;
    /**
     * 创建结果
     */
    private final TiePhaseRusultEnum result;

    /**
     * 存储标识
     */
    private final boolean saveFlag;

    /**
     * 阶段类型id
     */
    private final long phaseTypeId;

    /**
     * 对应数据库里面的那个id
     */
    private final long id;

    /**
     * 删除标识
     */
    private final boolean delete;

    /**
     * 分类
     */
    private final String accountType;


    /**
     * Protected so that subclasses built through the generic Builder can reuse this field copy.
     * Any field never set on the builder keeps the Java default: null, 0 or false.
     */
    protected  TiePhaseConfig(Builder<?, ?> b) {
        this.executorDecision = b.executorDecision;
        this.executorProperties = b.executorProperties;
        this.planProperties = b.planProperties;
        this.index = b.index;
        this.number = b.number;
        this.name = b.name;
        this.result = b.result;
        this.saveFlag = b.saveFlag;
        this.delete = b.delete;
        this.phaseTypeId = b.phaseTypeId;
        this.id = b.id;
        this.accountType = b.accountType;
    }


    public String getNumber() {
        return number;
    }


    public String getName() {
        return name;
    }


    /**
     * Starts a fresh builder on each call. The wildcard type lets callers chain setters without
     * naming BuilderImpl.
     */
    public static Builder<?, ?> with(){
        return new BuilderImpl() ;
    }
    public boolean getSaveFlag(){
        return this.saveFlag;
    }

    /**
     * 获取所属方案
     */
    public TieScheme getPlanProperties() {
        return planProperties;
    }

    /**
     *   获取分类
     */
    public String getAccountType() {
        return accountType;
    }


    public List<DecisionConfig> getExecutorDecision() {
        return  CollectionUtils.unmodifiableList(executorDecision);
    }


    public List<TimeSeqBo<TieStepConfig>> getExecutorProperties() {
        return CollectionUtils.unmodifiableList(executorProperties);
    }

    /**
     * Maps each time-sequenced step to its version for inDate, so the result has the same size and
     * order as executorProperties. For example, three steps give a list of three configs. This
     * reads the raw field, so executorProperties must have been set, or stream() throws a
     * NullPointerException.
     */
    public List<TieStepConfig> getStepConfigsByDate(LocalDate inDate) {
        return executorProperties.stream().map((executorPropertyBO) -> executorPropertyBO.getVersionByDate(inDate)).collect(Collectors.toList());
    }


    public TiePhaseRusultEnum getResult() {
        return result;
    }

    public boolean getDelete(){
        return this.delete;
    }

    public long getPhaseTypeId() {
        return phaseTypeId;
    }

    public long getId(){
        return this.id;
    }

    public int getIndex(){
        return this.index;
    }

    /**
     * Only the scheme number is printed, not the whole scheme, which keeps the phase/scheme
     * back-reference from being expanded here.
     */
    @Override
    public String toString() {
        return "TiePhaseProperties{" +
                "executorDecision=" + executorDecision +
                ", executorProperties=" + executorProperties +
                ", schemeNumber=" + planProperties.getNumber() +
                '}';
    }


    /**
     * Self-typed builder: E is the type produced and B the concrete builder, so every setter
     * returns the subclass type and chains keep subclass-specific setters available.
     */
    public static abstract class Builder<E extends TiePhaseConfig,B extends Builder<E,B>> extends DetectableBuilder<E,B> {

        private String number;

        private String name;

        private long id;

        private List<DecisionConfig> executorDecision;

        private List<TimeSeqBo<TieStepConfig>> executorProperties;

        private TieScheme planProperties;

        private int index;

        private TiePhaseRusultEnum result;

        private boolean saveFlag;

        private boolean delete;

        private long phaseTypeId;

        private String accountType;

        public B executorDecision(List<DecisionConfig> executorDecision) {
            this.executorDecision = executorDecision;
            return self();
        }


        /**
         * The cast is unchecked and keeps the caller's list instance. This is what lets a list of
         * any TimeSeqBo<TieStepConfig> subtype be passed in.
         */
        public B executorProperties(List<? extends TimeSeqBo<TieStepConfig>> executorProperties) {
            this.executorProperties = (List<TimeSeqBo<TieStepConfig>>) executorProperties;
            return self();
        }

        public B planProperties(TieScheme planProperties) {
            this.planProperties = planProperties;
            return self();
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        public B name(String name){
            this.name = name;
            return self();
        }

        public B index(int index){
            this.index = index;
            return self();
        }

        public B delete(boolean delete){
            this.delete = delete;
            return self();
        }



        public B phaseTypeId(long phaseTypeId) {
            this.phaseTypeId = phaseTypeId;
            return self();
        }

        public B result(TiePhaseRusultEnum result) {
            this.result = result;
            return self();
        }

        public B saveFlag(boolean saveFlag) {
            this.saveFlag = saveFlag;
            return self();
        }

        public B id(long id) {
            this.id = id;
            return self();
        }

        public B accountType(String accountType) {
            this.accountType = accountType;
            return self() ;
        }
        /**
         * Builder-side getters expose values set so far, for subclasses or callers that inspect
         * the builder before building.
         */
        public List<DecisionConfig> getExecutorDecision() {
            return executorDecision;
        }

        public List<TimeSeqBo<TieStepConfig>> getExecutorProperties() {
            return executorProperties;
        }

        public TieScheme getPlanProperties() {
            return planProperties;
        }

        public String getNumber() {
            return number;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public boolean getSaveFlag(){
            return this.saveFlag;
        }
    }

    /**
     * The only concrete builder here. It produces a plain TiePhaseConfig and returns itself from
     * self() so the generic setters chain.
     */
    private static  class BuilderImpl extends Builder< TiePhaseConfig,BuilderImpl>{

        @Override
        protected  TiePhaseConfig building() {
            return new TiePhaseConfig(this);
        }

        /**
         * No validation is done, so a config can be built with any combination of unset fields.
         */
        @Override
        protected void check(TiePhaseConfig tiePhaseConfig) {

        }

        @Override
        protected BuilderImpl self() {
            return this;
        }
    }
}
