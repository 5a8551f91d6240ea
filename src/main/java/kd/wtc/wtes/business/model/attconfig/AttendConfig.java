/*
 * Stores one attendance configuration version: day values for two result cases (the existing
 * comments label them A-D and E), a plugin identifier, and a shift condition kept both as JSON
 * text and as a parsed AccessDto. Objects are built only through create() and Builder. The shift
 * condition is parsed when its setter is called, so a malformed condition stops construction with
 * a WtesException.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 考勤配置
 */
public class AttendConfig extends AbstractTimeSeqVersion {
    private static final Log logger = LogFactory.getLog(AttendConfig.class);
    private TimeSeqInfo timeSeqInfo;
    //A-D 全包含
    private String attendDays;
    /**
     * fixDays and fixDaysSE are BigDecimal values and stay null unless their setters are called.
     */
    private BigDecimal fixDays;

    //E 返回结果
    private String attendDaysSE;
    private BigDecimal fixDaysSE;

    //F H 均为组件标识，但不同的组件内容不同
    //不需要 参数与组建做交互的，需要的根据情况使用参数转换

    private String customPlugin;
    private String shiftConditionJsonTag;
    /**
     * This is the parsed shiftConditionJsonTag. It is transient, so Java serialization skips it
     * while the JSON text survives, and it is null when the tag is empty.
     */
    private transient AccessDto accessDto;

    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public String getAttendDays() {
        return attendDays;
    }

    public BigDecimal getFixDays() {
        return fixDays;
    }

    public String getAttendDaysSE() {
        return attendDaysSE;
    }

    public BigDecimal getFixDaysSE() {
        return fixDaysSE;
    }

    public String getCustomPlugin() {
        return customPlugin;
    }

    public String getShiftConditionJsonTag() {
        return shiftConditionJsonTag;
    }

    public AccessDto getAccessDto() {
        return accessDto;
    }

    public static Builder create() {
        return new Builder(new AttendConfig());
    }

    private AttendConfig() {

    }


    public static class Builder {
        private AttendConfig attendConfig;

        /**
         * The constructor is protected, so code outside this package and its subclasses gets a
         * builder only from create().
         */
        protected Builder(AttendConfig attendConfig) {
            this.attendConfig = attendConfig;
        }

        public Builder setTimeSeqInfo(TimeSeqInfo timeSeqInfo) {
            attendConfig.timeSeqInfo = timeSeqInfo;
            return this;
        }

        public Builder setAttendDays(String attendDays) {
            attendConfig.attendDays = attendDays;
            return this;
        }

        public Builder setFixDays(BigDecimal fixDays) {
            attendConfig.fixDays = fixDays;
            return this;
        }

        public Builder setAttendDaysSE(String attendDaysSE) {
            attendConfig.attendDaysSE = attendDaysSE;
            return this;
        }

        public Builder setFixDaysSE(BigDecimal fixDaysSE) {
            attendConfig.fixDaysSE = fixDaysSE;
            return this;
        }

        public Builder setCustomPlugin(String customPlugin) {
            attendConfig.customPlugin = customPlugin;
            return this;
        }

        /**
         * Stores the tag and, when it is non-empty, parses it into an AccessDto. A parse failure
         * is logged and rethrown as a WtesException carrying the parameter validation error code.
         * Empty or null input leaves accessDto as it was.
         */
        public Builder setShiftConditionJsonTag(String shiftConditionJsonTag) {
            attendConfig.shiftConditionJsonTag = shiftConditionJsonTag;
            if (HRStringUtils.isNotEmpty(shiftConditionJsonTag)) {
                try {
                    attendConfig.accessDto = SerializationUtils.fromJsonString(shiftConditionJsonTag, AccessDto.class);
                } catch (Exception e) {
                    logger.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
                }
            }
            return this;
        }

        /**
         * Returns the config and clears the builder's reference, making each builder single-use.
         */
        public AttendConfig build() {
            AttendConfig tmp = attendConfig;
            attendConfig = null;
            return tmp;
        }
    }
}
