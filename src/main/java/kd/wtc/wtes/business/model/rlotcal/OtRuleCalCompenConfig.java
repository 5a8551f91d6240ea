/*
 * Holds one compensation entry of an overtime rule: sets of time item ids for source, calculation
 * limits, deduction and results, a conversion multiple, rounding and compensation-mode ids, and a
 * time-sequenced sub-configuration. The constructor is private, so instances come only from a
 * Builder made by getBuilder or new Builder(). Identity comes from entryId, which the Builder
 * fills through setBaseDataId and which both getId and getNumber read.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.math.BigDecimal;
import java.util.Set;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;

/**
 * 加班补偿配置
 */
public class OtRuleCalCompenConfig implements IEntity {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -6804320637240676152L;

    //分录id
    private Long entryId;

    //原时项集合
    private Set<Long> originalPrjSet;

    //折算时长倍数
    private BigDecimal originalconf;

    //原始计算时长限制项
    private Set<Long> originalCalPrjSet;


    //补偿配置
    private TimeSeqAvailableBo<OtSubConfig> otSubConfig;

    //补偿扣减项目
    private Set<Long> subPrjSet;

    //补偿取整方式
    private Long bfroundingRule;

    //加班补偿方式
    private Long otcompenmode;
    //结果放入集合
    private Set<Long> resultPrjSet;

    /**
     * Private, so only the nested Builder can create instances.
     */
    private OtRuleCalCompenConfig() {
    }

    public Long getOtcompenmode() {
        return otcompenmode;
    }


    public Long getEntryId() {
        return entryId;
    }

    public Set<Long> getOriginalPrjSet() {
        return originalPrjSet;
    }

    public BigDecimal getOriginalconf() {
        return originalconf;
    }

    public Set<Long> getOriginalCalPrjSet() {
        return originalCalPrjSet;
    }

    public TimeSeqAvailableBo<OtSubConfig> getOtSubConfig() {
        return this.otSubConfig;
    }

    public Set<Long> getSubPrjSet() {
        return subPrjSet;
    }

    public Long getBfroundingRule() {
        return bfroundingRule;
    }

    public Set<Long> getResultPrjSet() {
        return resultPrjSet;
    }

    public static Builder getBuilder() {
        return new Builder(new OtRuleCalCompenConfig());
    }

    @Override
    public long getId() {
        // Unboxes entryId, so calling it before setBaseDataId has run throws NullPointerException.
        return this.entryId;
    }

    public String getNumber() {
        // An unset entryId gives the text "null" here rather than an exception.
        return String.valueOf(this.entryId);
    }

    public static class Builder {
        private OtRuleCalCompenConfig otRuleCalCompenConfig;

        /**
         * Starts from an empty config, the same as getBuilder.
         */
        public Builder() {
            this.otRuleCalCompenConfig = new OtRuleCalCompenConfig();
        }

        /**
         * Clears its own reference, so each builder yields exactly one config and later setters
         * fail with NullPointerException.
         */
        public OtRuleCalCompenConfig build() {
            OtRuleCalCompenConfig temp = otRuleCalCompenConfig;
            otRuleCalCompenConfig = null;
            return temp;
        }

        public Builder(OtRuleCalCompenConfig otRuleCalCompenConfig) {
            this.otRuleCalCompenConfig = otRuleCalCompenConfig;
        }

        /**
         * The set itself is stored, not a copy, so later changes by the caller show through in the
         * config; the other set setters behave the same way.
         */
        public Builder setOriginalPrjSet(Set<Long> originalPrjSet) {
            this.otRuleCalCompenConfig.originalPrjSet = originalPrjSet;
            return this;
        }

        public Builder setOriginalconf(BigDecimal originalconf) {
            this.otRuleCalCompenConfig.originalconf = originalconf;
            return this;
        }

        public Builder setOriginalCalPrjSet(Set<Long> originalCalPrjSet) {
            this.otRuleCalCompenConfig.originalCalPrjSet = originalCalPrjSet;
            return this;
        }


        public Builder setSubPrjSet(Set<Long> subPrjSet) {
            this.otRuleCalCompenConfig.subPrjSet = subPrjSet;
            return this;
        }

        public Builder setBfroundingRule(Long bfroundingRule) {
            this.otRuleCalCompenConfig.bfroundingRule = bfroundingRule;
            return this;
        }

        public Builder setResultPrjSet(Set<Long> resultPrjSet) {
            this.otRuleCalCompenConfig.resultPrjSet = resultPrjSet;
            return this;
        }

        /**
         * The base data id becomes entryId, which getId and getNumber return.
         */
        public Builder setBaseDataId(Long baseDataId) {
            this.otRuleCalCompenConfig.entryId = baseDataId;
            return this;
        }

        public Builder setOtcompenmode(Long otcompenmode) {
            this.otRuleCalCompenConfig.otcompenmode = otcompenmode;
            return this;
        }

        public Builder setOtSubConfig(TimeSeqAvailableBo<OtSubConfig> otSubConfig) {
            this.otRuleCalCompenConfig.otSubConfig = otSubConfig;
            return this;
        }

    }

}
