/*
 * Holds an increase/decrease rule version with trigger mode, suit type, a condition string and its
 * entries, built through a one-shot Builder. withTimeSeq attaches time-sequence info,
 * withUnTimeSeq leaves it null. Setting the condition also parses it as JSON into an AccessDto, so
 * a bad condition fails while building rather than later. The parsed AccessDto is transient, while
 * the other fields go through Java serialization.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.common.lang.WtesException;

public class IncrDecrConf extends Entity implements TimeSeqVersion, Serializable {

    private static final Log LOG = LogFactory.getLog(TravelEntry.class);
    private static final long serialVersionUID = -8426755681332942292L;
    private TimeSeqInfoImpl timeSeqEntity;

    private String suitType;
    private String triggerMode;
    private String condition;
    /**
     * Transient, so after Java deserialization this is null even though condition still holds the
     * JSON text; only the Builder's condition method fills it.
     */
    private transient AccessDto dateConditionAccessDto;
    private List<IncrDecrConfEntry> entry;

    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return this.timeSeqEntity;
    }


    /**
     * Protected so that instances come from the withTimeSeq and withUnTimeSeq factories; id and
     * number go to Entity.
     */
    protected IncrDecrConf(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
    }

    public static IncrDecrConf.Builder withTimeSeq(long id, String number, TimeSeqInfoImpl timeSeqEntity){
        return new IncrDecrConf.Builder(new IncrDecrConf(id, number, timeSeqEntity));
    }

    /**
     * Passes null time-sequence info, so getTimeSeqInfo and getTimeSeqEntity both return null for
     * such a rule.
     */
    public static IncrDecrConf.Builder withUnTimeSeq(long id, String number){
        return new IncrDecrConf.Builder(new IncrDecrConf(id, number, null));
    }
    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public static class Builder{
        private IncrDecrConf incrDecrConf;

        protected Builder(IncrDecrConf incrDecrConf){
            this.incrDecrConf = incrDecrConf;
        }

        /**
         * Hands over the instance and drops the builder's reference, so any setter or second build
         * called on the same builder afterwards throws NullPointerException or returns null.
         */
        public IncrDecrConf build() {
            IncrDecrConf tmp = incrDecrConf;
            incrDecrConf = null;
            return tmp;
        }

        public IncrDecrConf.Builder triggerMode(String triggerMode) {
            incrDecrConf.triggerMode = triggerMode;
            return this;
        }

        public IncrDecrConf.Builder condition(String condition) {
            incrDecrConf.condition = condition;
            // Null or empty conditions keep dateConditionAccessDto unset; any parse failure is
            // logged and rethrown as a WtesException with the parameter-validation code, after the
            // raw string has already been stored.
            if (HRStringUtils.isNotEmpty(condition)) {
                try {
                    incrDecrConf.dateConditionAccessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
                }catch (Exception e){
                    LOG.warn("JsonProcessingException:", e.getMessage());
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
                }

            }
            return this;
        }

        public IncrDecrConf.Builder suitType(String suitType) {
            incrDecrConf.suitType = suitType;
            return this;
        }
        public IncrDecrConf.Builder entry(List<IncrDecrConfEntry> entry) {
            incrDecrConf.entry = entry;
            return this;
        }
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * Returns the same field as getTimeSeqInfo.
     */
    public TimeSeqInfoImpl getTimeSeqEntity() {
        return timeSeqEntity;
    }
    public String getSuitType() {
        return suitType;
    }

    public List<IncrDecrConfEntry> getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        StringBuilder ruleConfigBuilder = new StringBuilder();
        return "IncrDecrConf{" +
                ", triggerMode='" + triggerMode + '\'' +
                ", ruleConfig=" + ruleConfigBuilder +
                ", id=" + id +
                ", number='" + number + '\'' +
                '}';
    }
}
