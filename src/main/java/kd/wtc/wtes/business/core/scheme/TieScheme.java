/*
 * Scheme entity built on AbstractTimeSeqVersion. It holds an ordered list of phase configs, the
 * phase decisions, a priority, an account type and an account mode. It is created through
 * withTimeSeq, from a TimeSeqInfo, or withNonTimeSeq, from an id and number. Both return a
 * BuilderImpl whose building hook calls the protected constructor, which hands the builder to the
 * superclass and then copies the scheme fields. Each TiePhaseConfig in the list points back to its
 * TieScheme. The deprecated setters replace the phase and decision lists after construction.
 */
package kd.wtc.wtes.business.core.scheme;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 核算方案实体
 *
 */
public class TieScheme extends AbstractTimeSeqVersion {

    /**
     * 阶段配置
     */
    private List<TiePhaseConfig> phaseProperties;

    /**
     * 阶段决策配置
     */
    private List<DecisionConfig> phaseDecisions;

    /**
     * 优先级
     */
    private Integer priority;


    /**
     * 分类
     */
    private String accountType;
    /**
     * 核算模式
     */
    private String accountMode;

    /**
     * super(b) runs first so AbstractTimeSeqVersion takes its own data, the time sequence info or
     * the id and number, from the same builder.
     */
    protected TieScheme(Builder<?, ?> b) {
        super(b);
        this.phaseProperties = b.phaseProperties;
        this.phaseDecisions = b.phaseDecisions;
        this.priority = b.priority;
        this.accountType = b.accountType;
        this.accountMode = b.accountMode;
    }

    /**
     * Use this for a scheme versioned over time; withNonTimeSeq covers schemes identified only by
     * id and number.
     */
    public static TieScheme.Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new TieScheme.BuilderImpl(timeSeqInfo);
    }

    public static TieScheme.Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new TieScheme.BuilderImpl(id, number);
    }


    /**
     * Self-typed like TiePhaseConfig.Builder, so the setters below return the concrete builder
     * type and chain with the superclass's setters.
     */
    public abstract static class Builder<E extends TieScheme, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {

        private List<TiePhaseConfig> phaseProperties;
        private List<DecisionConfig> phaseDecisions;
        private Integer priority;
        private String accountType;
        private String accountMode;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        public B phaseProperties(List<TiePhaseConfig> phaseProperties) {
            this.phaseProperties = phaseProperties;
            return self();
        }

        public B phaseDecisions(List<DecisionConfig> phaseDecisions) {
            this.phaseDecisions = phaseDecisions;
            return self();
        }

        /**
         * Priority is an Integer, so it stays null if never set, and getPriority then returns
         * null.
         */
        public B priority(Integer priority) {
            this.priority = priority;
            return self();
        }

        public B accountType(String accountType) {
            this.accountType = accountType;
            return self();
        }

        public B accountMode(String accountMode) {
            this.accountMode = accountMode;
            return self();
        }

        public List<TiePhaseConfig> getPhaseProperties() {
            return phaseProperties;
        }

        public List<DecisionConfig> getPhaseDecisions() {
            return phaseDecisions;
        }

        public String getAccountType() {
            return accountType;
        }
    }

    private static class BuilderImpl extends Builder<TieScheme, BuilderImpl> {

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

        @Override
        protected TieScheme building() {
            return new TieScheme(this);
        }
    }

    /**
     * The stored list is wrapped before it is returned, so callers cannot change the scheme's
     * phases through this getter.
     */
    public List<TiePhaseConfig> getPhaseProperties() {
        return CollectionUtils.unmodifiableList(phaseProperties);
    }

    public List<DecisionConfig> getPhaseDecisions() {
        return CollectionUtils.unmodifiableList(phaseDecisions);
    }

    public Integer getPriority() {
        return priority;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountMode() {
        return accountMode;
    }

    /**
     * Returns the phase at position 0 in list order, or null when CollectionUtils.isEmpty reports
     * no phases. For example, phases [P1, P2] return P1.
     */
    public TiePhaseConfig firstPhaseProperties() {
        if (CollectionUtils.isEmpty(phaseProperties)) {
            return null;
        }
        return phaseProperties.get(0);
    }


    /**
     * Replaces the list reference after construction, bypassing the builder. Views returned
     * earlier by getPhaseProperties were made from the previous list.
     */
    @Deprecated
    public void setPhaseProperties(List<TiePhaseConfig> phaseProperties) {
        this.phaseProperties = phaseProperties;
    }

    @Deprecated
    public void setPhaseDecisions(List<DecisionConfig> phaseDecisions) {
        this.phaseDecisions = phaseDecisions;
    }
}
