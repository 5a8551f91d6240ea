/*
 * Describes one cut-range configuration: a list of fixed time entries, three optional date
 * conditions (current, pre-date and after-date) parsed from JSON, and the item to cut with its
 * flag. It is filled through its Builder and read by TimeCut's builder. That builder uses whether
 * the pre-date or after-date condition is present to decide which side of the overall window this
 * config's entries contribute to. The three condition objects are transient, so Java serialization
 * does not carry them and a deserialized copy has them null.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.access.AccessDto;

/**
 * 截取时间范围配置模型
 */
public class TimeCutConfig implements IEntity {
    private static final long serialVersionUID = -6802230637240676152L;
    private long id;
    private List<Fixtimeentity> fixtimeentitys;
    /**
     * A null condition means none is set: the JSON setters store null for empty JSON or for an
     * empty condition expression.
     */
    private transient AccessDto dateConditionAccessDto;
    private transient AccessDto preDateConditionAccessDto;
    private transient AccessDto afterDateConditionAccessDto;
    private boolean iscutattitem;
    private Long cutattitem;

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public AccessDto getPreDateConditionAccessDto() {
        return preDateConditionAccessDto;
    }

    public AccessDto getAfterDateConditionAccessDto() {
        return afterDateConditionAccessDto;
    }

    public List<Fixtimeentity> getFixtimeentitys() {
        return fixtimeentitys;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Always returns null; the configuration carries no number.
     */
    public String getNumber() {
        return null;
    }

    public boolean isIscutattitem() {
        return iscutattitem;
    }

    public Long getCutattitem() {
        return cutattitem;
    }

    public TimeCutConfig() {}

    public static Builder builder() {
        return new Builder(new TimeCutConfig());
    }

    @Override
    public String toString() {
        return "TimeCutConfig{" +
                "id=" + id +
                ", fixtimeentitys=" + fixtimeentitys +
                ", dateConditionAccessDto=" + dateConditionAccessDto +
                ", preDateConditionAccessDto=" + preDateConditionAccessDto +
                ", afterDateConditionAccessDto=" + afterDateConditionAccessDto +
                ", iscutattitem=" + iscutattitem +
                ", cutattitem=" + cutattitem +
                '}';
    }

    public static class Builder{
        private TimeCutConfig cutConfig;

        public Builder(TimeCutConfig cutConfig){
            this.cutConfig = cutConfig;
        }

        /**
         * Returns the object and clears the reference, so a second build returns null.
         */
        public TimeCutConfig build(){
            TimeCutConfig temp = cutConfig;
            this.cutConfig = null;
            return temp;
        }

        public Builder setId(long id){
            this.cutConfig.id = id;
            return this;
        }

        /**
         * Parses the JSON into an AccessDto with SerializationUtils and keeps it only when its
         * condition expression string is non-empty; otherwise the field is cleared, so calling
         * again with empty input also removes an earlier condition.
         */
        public Builder setCurrentDateRangeJson(String currentDateRangeJson){
            if (WTCStringUtils.isNotEmpty(currentDateRangeJson)) {
                cutConfig.dateConditionAccessDto = SerializationUtils.fromJsonString(currentDateRangeJson, AccessDto.class);
                if(WTCStringUtils.isEmpty(cutConfig.dateConditionAccessDto.getConditionExpressStr())){
                    cutConfig.dateConditionAccessDto = null;
                }
            } else {
                cutConfig.dateConditionAccessDto = null;
            }
            return this;
        }

        /**
         * Same parse-and-discard rule as setCurrentDateRangeJson; a kept result makes TimeCut use
         * this config's entries when picking the earliest start.
         */
        public Builder setPreDateRangeJson(String preDateRangeJson){
            if (WTCStringUtils.isNotEmpty(preDateRangeJson)) {
                cutConfig.preDateConditionAccessDto = SerializationUtils.fromJsonString(preDateRangeJson, AccessDto.class);
                if(WTCStringUtils.isEmpty(cutConfig.preDateConditionAccessDto.getConditionExpressStr())){
                    cutConfig.preDateConditionAccessDto = null;
                }
            } else {
                cutConfig.preDateConditionAccessDto = null;
            }
            return this;
        }

        /**
         * Same rule again; a kept result makes TimeCut use this config's entries when picking the
         * latest end.
         */
        public Builder setAfterDateRangeJson(String afterDateRangeJson){
            if (WTCStringUtils.isNotEmpty(afterDateRangeJson)) {
                cutConfig.afterDateConditionAccessDto = SerializationUtils.fromJsonString(afterDateRangeJson, AccessDto.class);
                if(WTCStringUtils.isEmpty(cutConfig.afterDateConditionAccessDto.getConditionExpressStr())){
                    cutConfig.afterDateConditionAccessDto = null;
                }
            } else {
                cutConfig.afterDateConditionAccessDto = null;
            }
            return this;
        }

        public Builder setIscutattitem(boolean iscutattitem){
            this.cutConfig.iscutattitem = iscutattitem;
            return this;
        }

        public Builder setCutattitem(Long cutattitem){
            // Null and 0 are ignored and leave the current value, which stays null if never set;
            // TimeCut then adds that null to its cut item set.
            if(cutattitem == null || cutattitem.equals(0L)){
                return this;
            }
            this.cutConfig.cutattitem = cutattitem;
            return this;
        }

        public Builder setFixtimeentity(List<Fixtimeentity> fixtimeentitys){
            this.cutConfig.fixtimeentitys = fixtimeentitys;
            return this;
        }
    }
}
