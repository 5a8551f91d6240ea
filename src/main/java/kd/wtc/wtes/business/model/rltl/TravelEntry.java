/*
 * Holds one travel-rule entry: ids of the original, round-mapping, round-value and result fields,
 * a travel time type, a time source, and two JSON strings for the condition and the limit scope.
 * Setting either JSON string parses it at once into a transient AccessDto, so callers read the
 * parsed form through its getter without parsing again. A non-empty string that fails to parse is
 * logged and rethrown as a WtesException with the parameter-validation error code. Setters return
 * this, so values can be chained after of(id, number).
 */
package kd.wtc.wtes.business.model.rltl;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 差旅条目
 */
public class TravelEntry extends Entity {

    private static final long serialVersionUID = 2909131175066045568L;

    /**
     * Used only to log parse failures in setCondition and setLimitScope before they are rethrown.
     */
    private static final Log LOG = LogFactory.getLog(TravelEntry.class);
    /**
     * 原始字段
     */
    private long oriAtt;

    /**
     * 轮次映射
     */
    private long roundWrapper;

    /**
     * 取值轮次
     */
    private long roundAtt;

    /**
     * 结果字段
     */
    private long resultAtt;

    /**
     * 成立条件
     */
    private String condition;

    /**
     * 差旅时间类型
     */
    private TravelType travelType;

    /**
     * Boxed Long, so it stays null when never set, unlike the primitive id fields, which default
     * to 0.
     */
    private Long timeSource;

    /**
     * 适用范围json
     */
    private String limitScope;

    /**
     * 根据成立条件json转化成的AccessDto实体类
     */
    private transient AccessDto dateConditionAccessDto;


    /**
     * 根据适用范围json转化成的AccessDto实体类
     */
    private transient AccessDto limitConditionAccessDto;

    public TravelEntry(long id, String number) {
        super(id, number);
    }

    public static TravelEntry of(long id, String number) {
        return new TravelEntry(id, number);
    }


    public String getCondition() {
        return condition;
    }

    /**
     * Stores the raw JSON and, when it is non-empty, parses it into dateConditionAccessDto. A null
     * or empty value leaves any DTO parsed earlier in place rather than clearing it. The DTO field
     * is transient, so after Java serialization only the string comes back and this setter must
     * run again to rebuild the DTO.
     */
    public TravelEntry setCondition(String condition) {
        this.condition = condition;
        if (HRStringUtils.isNotEmpty(condition)) {
            try {
                this.dateConditionAccessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                // Any exception from parsing, not only a JSON syntax error, ends here and becomes
                // a WtesException with the parameter-validation code.
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }

        return this;
    }

    public long getOriAtt() {
        return oriAtt;
    }

    public TravelEntry setOriAtt(long oriAtt) {
        this.oriAtt = oriAtt;
        return this;
    }

    public long getRoundWrapper() {
        return roundWrapper;
    }

    public TravelEntry setRoundWrapper(long roundWrapper) {
        this.roundWrapper = roundWrapper;
        return this;
    }

    public long getRoundAtt() {
        return roundAtt;
    }

    public TravelEntry setRoundAtt(long roundAtt) {
        this.roundAtt = roundAtt;
        return this;
    }

    public long getResultAtt() {
        return resultAtt;
    }

    public TravelEntry setResultAtt(long resultAtt) {
        this.resultAtt = resultAtt;
        return this;
    }

    public TravelType getTravelType() {
        return travelType;
    }

    public Long getTimeSource() {
        return timeSource;
    }

    public String getLimitScope() {
        return limitScope;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public AccessDto getLimitConditionAccessDto() {
        return limitConditionAccessDto;
    }

    public TravelEntry setTravelType(TravelType travelType) {
        this.travelType = travelType;
        return this;
    }

    public TravelEntry setTimeSource(Long timeSource) {
        this.timeSource = timeSource;
        return this;
    }

    /**
     * Works like setCondition but fills limitConditionAccessDto. An empty or null scope keeps the
     * previous DTO, and a parse failure throws the same WtesException.
     */
    public TravelEntry setLimitScope(String limitScope) {
        this.limitScope = limitScope;
        if (HRStringUtils.isNotEmpty(limitScope)) {
            try {
                this.limitConditionAccessDto = SerializationUtils.fromJsonString(limitScope, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }

        return this;
    }
}
