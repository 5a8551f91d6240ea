/*
 * Holds one rule calculation entry: a date condition and a limit condition, each kept both as JSON
 * text and as an AccessDto parsed from it, plus the custom duration intervals it covers. Parsing
 * happens eagerly in the builder setters, so a malformed condition fails while the object is being
 * built rather than when it is read.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 考勤规则计算
 */
public class AttRuleCal extends AbstractTimeSeqVersion {
    private static final Log LOG = LogFactory.getLog(AttRuleCal.class);

    private String conditionJson;

    private String limitConditionJson;

    private List<TimeSeqBo<AttCustomDuration>> attCustomDurations;

    /**
     * This is the parsed form of conditionJson. It is marked transient, so Java serialization
     * skips it while the JSON text is kept, and it stays null when the JSON is empty.
     */
    private transient AccessDto dateConditionAccessDto;

    private transient AccessDto limitConditionAccessDto;

    private AttRuleCal() {

    }


    public static Builder create() {
        return new Builder(new AttRuleCal());
    }


    public String getConditionJson() {
        return conditionJson;
    }

    public String getLimitConditionJson() {
        return limitConditionJson;
    }

    public List<TimeSeqBo<AttCustomDuration>> getAttCustomDurations() {
        return attCustomDurations;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public AccessDto getLimitConditionAccessDto() {
        return limitConditionAccessDto;
    }

    public static class Builder {
        private AttRuleCal attRuleCal;

        public Builder(AttRuleCal attRuleCal) {
            this.attRuleCal = attRuleCal;
        }

        /**
         * Returns the built entry and drops the builder's reference, so later setter calls throw
         * NullPointerException.
         */
        public AttRuleCal build() {
            AttRuleCal temp = attRuleCal;
            attRuleCal = null;
            return temp;
        }



        /**
         * Stores the text and, if it is non-empty, parses it into an AccessDto. Any parsing
         * exception is logged and rethrown as a WtesException carrying the parameter validation
         * error code. Empty or null text leaves the parsed object unchanged, so it is null on a
         * fresh builder but keeps an earlier value if this setter was called before.
         */
        public Builder setConditionJson(String conditionJson) {
            attRuleCal.conditionJson = conditionJson;

            if (HRStringUtils.isNotEmpty(conditionJson)) {
                try {
                    attRuleCal.dateConditionAccessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
                }
            }
            return this;
        }

        /**
         * Uses the same parse-or-fail handling as setConditionJson, filling
         * limitConditionAccessDto instead.
         */
        public Builder setLimitConditionJson(String limitConditionJson) {
            attRuleCal.limitConditionJson = limitConditionJson;

            if (HRStringUtils.isNotEmpty(limitConditionJson)) {
                try {
                    attRuleCal.limitConditionAccessDto = SerializationUtils.fromJsonString(limitConditionJson, AccessDto.class);
                } catch (Exception e) {
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
                }
            }
            return this;
        }

        public Builder setAttCustomDurations(List<TimeSeqBo<AttCustomDuration>> attCustomDurations) {
            attRuleCal.attCustomDurations = attCustomDurations;
            return this;
        }
    }
}
