/*
 * Holds one overtime calculation rule row: overtime type, shift source, compensation mode, a
 * people-scope and a date-range condition kept as JSON text, an employee-choice flag, the list of
 * compensation entries and the one entry matched for the current case. The two condition texts are
 * turned into AccessDto objects lazily on first access and cached in transient fields, so a
 * deserialized copy parses them again. Equality and hashing combine the row's entryId with the
 * matched compensation entry's entryId, so a row must have a matched entry before it is compared
 * or put in a hash-based collection.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 加班计算规则配置
 */
public class OtRuleCalConfig implements IEntity {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -6804320637240676152L;

    /**
     * Logs under the AttRuleCal category instead of this class.
     */
    private static final Log LOG = LogFactory.getLog(AttRuleCal.class);

    //加班类型
    private Long otType;

    //班次来源
    private Long dataSources;

    //加班补偿方式
    private String otCompenMode;

    //分录id
    private Long entryId;

    //人员范围
    private String limitscope;

    //日期范围条件
    private String dateRangeCondition;

    //日期范围条件
    private transient AccessDto dateConditionAccessDto;

    //人员范围条件
    private transient AccessDto limitConditionAccessDto;

    //是否显示补偿方式
    private Boolean isempchoice;
    //加班补偿配置
    private List<OtRuleCalCompenConfig> otRuleCalCompenConfigs;
    //解析后的加班补偿配置
    private OtRuleCalCompenConfig matchOtRuleCalCompenConfig;


    public static Builder builder() {
        return new Builder();
    }

    public OtRuleCalCompenConfig getMatchOtRuleCalCompenConfig() {
        return matchOtRuleCalCompenConfig;
    }

    public List<OtRuleCalCompenConfig> getOtRuleCalCompenConfigs() {
        return otRuleCalCompenConfigs;
    }

    public Boolean getIsempchoice() {
        return isempchoice;
    }

    public String getLimitscope() {
        return limitscope;
    }

    public String getDateRangeCondition() {
        return dateRangeCondition;
    }

    /**
     * Private, so Builder is the only way to create a config.
     */
    private OtRuleCalConfig() {
    }

    public Long getOtType() {
        return otType;
    }

    public Long getDataSources() {
        return dataSources;
    }

    public Long getEntryId() {
        return entryId;
    }

    public String getOtCompenMode() {
        return otCompenMode;
    }

    /**
     * A DTO preset through the Builder is returned as is and the string is not parsed; with no DTO
     * and an empty string the result is null.
     */
    public AccessDto getDateConditionAccessDto() {
        if (dateConditionAccessDto == null && HRStringUtils.isNotEmpty(dateRangeCondition)) {
            try {
                // The parsed DTO is kept, so later calls skip parsing.
                dateConditionAccessDto = SerializationUtils.fromJsonString(dateRangeCondition, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                // Any parse error becomes a WtesException carrying the parameter-validation error
                // code.
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
        return dateConditionAccessDto;
    }

    /**
     * Same caching rule as the date condition, applied to limitscope.
     */
    public AccessDto getLimitConditionAccessDto() {
        if (limitConditionAccessDto == null && HRStringUtils.isNotEmpty(limitscope)) {
            try {
                limitConditionAccessDto = SerializationUtils.fromJsonString(limitscope, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
        return limitConditionAccessDto;
    }

    @Override
    public long getId() {
        // Unboxes entryId, so it throws NullPointerException if setBaseDataId was never called.
        return this.entryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OtRuleCalConfig calConfig = (OtRuleCalConfig) o;
        // Rows with entryId 10 matched to compensation entries 1 and 2 are unequal, so one rule
        // row can appear once per matched entry in a set; a null matchOtRuleCalCompenConfig on
        // either side throws NullPointerException.
        return Objects.equals(entryId, calConfig.entryId) &&
                Objects.equals(matchOtRuleCalCompenConfig.getEntryId(), calConfig.matchOtRuleCalCompenConfig.getEntryId());
    }

    @Override
    public int hashCode() {
        // Uses the same two ids as equals so equal rows share a hash.
        return Objects.hash(entryId, matchOtRuleCalCompenConfig.getEntryId());
    }

    public String getNumber() {
        return String.valueOf(this.entryId);
    }

    public static class Builder {
        private OtRuleCalConfig otRuleCalConfig;

        public Builder() {
            this.otRuleCalConfig = new OtRuleCalConfig();
        }

        /**
         * The builder keeps nothing after build and cannot be reused.
         */
        public OtRuleCalConfig build() {
            OtRuleCalConfig temp = otRuleCalConfig;
            otRuleCalConfig = null;
            return temp;
        }

        public Builder setOtRuleCalCompenConfig(List<OtRuleCalCompenConfig> otRuleCalCompenConfigs) {
            this.otRuleCalConfig.otRuleCalCompenConfigs = otRuleCalCompenConfigs;
            return this;
        }

        public Builder setOtType(Long otType) {
            this.otRuleCalConfig.otType = otType;
            return this;
        }

        public Builder setDataSources(Long dataSources) {
            this.otRuleCalConfig.dataSources = dataSources;
            return this;
        }
        public Builder setLimitscope(String limitscope) {
            this.otRuleCalConfig.limitscope = limitscope;
            return this;
        }
        /**
         * Presetting the DTO stops getLimitConditionAccessDto from parsing limitscope; it is
         * transient, so a serialized copy loses it.
         */
        public Builder setLimitConditionAccessDto(AccessDto limitConditionAccessDto) {
            this.otRuleCalConfig.limitConditionAccessDto = limitConditionAccessDto;
            return this;
        }

        public Builder setDateConditionAccessDto(AccessDto dateConditionAccessDto) {
            this.otRuleCalConfig.dateConditionAccessDto = dateConditionAccessDto;
            return this;
        }

        public Builder setDateRangeCondition(String dateRangeCondition) {
            this.otRuleCalConfig.dateRangeCondition = dateRangeCondition;
            return this;
        }

        public Builder setBaseDataId(Long baseDataId) {
            this.otRuleCalConfig.entryId = baseDataId;
            return this;
        }

        public Builder setOtCompenMode(String otCompenMode) {
            this.otRuleCalConfig.otCompenMode = otCompenMode;
            return this;
        }

        public Builder setIsempchoice(Boolean isempchoice) {
            this.otRuleCalConfig.isempchoice = isempchoice;
            return this;
        }

        public Builder setMatchOtRuleCalCompenConfig(OtRuleCalCompenConfig matchOtRuleCalCompenConfig) {
            this.otRuleCalConfig.matchOtRuleCalCompenConfig = matchOtRuleCalCompenConfig;
            return this;
        }
    }
}
