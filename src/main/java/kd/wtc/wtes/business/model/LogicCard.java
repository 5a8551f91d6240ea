/*
 * Logical clock-in record for one attendance person: the effective card time against the time it
 * was supposed to be made, an optional time zone and offset, whether it is an on-duty card or one
 * of several, and its sequence. The three constructors fill more or fewer fields. The rest keep
 * Java defaults: null for the Long and Boolean fields, 0 for the ints. Only extAttribute and
 * shiftId can be set after construction.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * 逻辑打卡
 */
public class LogicCard {

    /**
     * 考勤人员id
     */
    private long attPersonId;
    /**
     * 生效打卡时间点
     */
    private LocalDateTime effectiveCardPoint;

    /**
     * 应有打卡时间
     */
    private LocalDateTime cardPointSupposed;

    /**
     * 时区id
     */
    private Long timeZoneId;

    /**
     * 时区差
     */
    private int timeDiff;

    @Deprecated
    private LocalDateTime checkDateTime;

    /**
     * 待扩展字段
     */
    private Map<String, Object> extAttribute;

    /**是否上班卡**/
    private Boolean isOnCard;
    
    /**是否多次打卡**/
    private Boolean isMultiCard;
   
    /**打卡序列号**/
    private int seq;

    /**
     * 班次id
     */
    private Long shiftId;

    /**
     * The primitive timeZoneId is boxed, so this constructor never leaves it null; isOnCard and
     * isMultiCard stay null and seq stays 0.
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed, long timeZoneId, int timeDiff) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
        this.timeZoneId = timeZoneId;
        this.timeDiff = timeDiff;
    }

    /**
     * 生成逻辑卡
     * @param attPersonId  员工ID
     * @param effectiveCardPoint  实际打卡时间
     * @param cardPointSupposed   应打卡时间
     * @param timeZoneId          时区
     * @param timeDiff            时差
     * @param isOnCard            是否上班卡
     * @param isMultiCard         是否多次打卡
     * @param seq                 打卡序列号
     *
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed, long timeZoneId, int timeDiff
    ,Boolean isOnCard ,Boolean isMultiCard, int seq) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
        this.timeZoneId = timeZoneId;
        this.timeDiff = timeDiff;
        this.isOnCard = isOnCard;
        this.isMultiCard = isMultiCard;
        this.seq = seq;
    }

    /**
     * This constructor leaves timeZoneId null and timeDiff 0, so callers of getTimeZoneId must
     * handle null before unboxing.
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDateTime getEffectiveCardPoint() {
        return effectiveCardPoint;
    }

    public LocalDateTime getCardPointSupposed() {
        return cardPointSupposed;
    }

    @Deprecated
    public LocalDateTime getCheckDateTime() {
        return checkDateTime;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

    /**
     * May return null when the card came from the three- or five-argument constructor; unboxing
     * that into a boolean throws NullPointerException.
     */
    public Boolean getOnCard() {
        return isOnCard;
    }

    public Boolean getMultiCard() {
        return isMultiCard;
    }

    public int getSeq() {
        return seq;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * Omits the time zone, time difference, shift id and extension map.
     */
    @Override
    public String toString() {
        return "LogicCard{" +
                "attPersonId=" + attPersonId +
                ", effectiveCardPoint=" + effectiveCardPoint +
                ", cardPointSupposed=" + cardPointSupposed +
                ", isOnCard=" + isOnCard +
                ", isMultiCard=" + isMultiCard +
                ", seq =" + seq +
                '}';
    }
}
