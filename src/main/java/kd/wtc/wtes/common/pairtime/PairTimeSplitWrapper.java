/*
 * Holds one pair of a shift's supposed clock-in and clock-out points together with the effective
 * card times matched to them, the rest window inside the pair, the rest window after clock-out,
 * and flags for the pair's place in the shift and whether the day has any effective card. It is a
 * plain mutable bean: every setter stores its argument as given, with no null or ordering checks,
 * so any time may be left unset and readers must allow for null. The only derived value is
 * hasRestTime, which reads the two in-pair rest fields. The Date objects are stored and returned
 * by reference, so changing one outside also changes what this object holds.
 */
package kd.wtc.wtes.common.pairtime;

import java.util.Date;

/**
 * 班次中的一对应打卡点（应上班卡、应下班卡）及其对应的有效卡，用于生成切分时段的卡点。
 */
public class PairTimeSplitWrapper {

    /**
     * 上班有效卡时间，无有效卡时为 null
     */
    private Date timePointStart;

    /**
     * 下班有效卡时间，无有效卡时为 null
     */
    private Date timePointEnd;

    /**
     * 应上班打卡时间
     */
    private Date cardPointSupposedStart;

    /**
     * 应下班打卡时间
     */
    private Date cardPointSupposedEnd;

    /**
     * 卡对内休息开始时间
     */
    private Date restTimeStart;

    /**
     * 卡对内休息结束时间
     */
    private Date restTimeEnd;

    /**
     * 下班后休息开始时间
     */
    private Date offDutyRestTimeStart;

    /**
     * 下班后休息结束时间
     */
    private Date offDutyRestTimeEnd;

    /**
     * 是否班次的第一对卡
     */
    private boolean first;

    /**
     * 是否班次的最后一对卡
     */
    private boolean last;

    /**
     * 班次当日是否有有效卡
     */
    private boolean hasEffectCardOfShift;

    /**
     * 卡对内是否有休息时间
     */
    public boolean hasRestTime() {
        // Both ends must be set; a window with only a start or only an end counts as no rest, and
        // the off-duty rest fields play no part here.
        return restTimeStart != null && restTimeEnd != null;
    }

    public Date getTimePointStart() {
        return timePointStart;
    }

    public void setTimePointStart(Date timePointStart) {
        this.timePointStart = timePointStart;
    }

    public Date getTimePointEnd() {
        return timePointEnd;
    }

    public void setTimePointEnd(Date timePointEnd) {
        this.timePointEnd = timePointEnd;
    }

    public Date getCardPointSupposedStart() {
        return cardPointSupposedStart;
    }

    public void setCardPointSupposedStart(Date cardPointSupposedStart) {
        this.cardPointSupposedStart = cardPointSupposedStart;
    }

    public Date getCardPointSupposedEnd() {
        return cardPointSupposedEnd;
    }

    public void setCardPointSupposedEnd(Date cardPointSupposedEnd) {
        this.cardPointSupposedEnd = cardPointSupposedEnd;
    }

    public Date getRestTimeStart() {
        return restTimeStart;
    }

    public void setRestTimeStart(Date restTimeStart) {
        this.restTimeStart = restTimeStart;
    }

    public Date getRestTimeEnd() {
        return restTimeEnd;
    }

    public void setRestTimeEnd(Date restTimeEnd) {
        this.restTimeEnd = restTimeEnd;
    }

    public Date getOffDutyRestTimeStart() {
        return offDutyRestTimeStart;
    }

    public void setOffDutyRestTimeStart(Date offDutyRestTimeStart) {
        this.offDutyRestTimeStart = offDutyRestTimeStart;
    }

    public Date getOffDutyRestTimeEnd() {
        return offDutyRestTimeEnd;
    }

    public void setOffDutyRestTimeEnd(Date offDutyRestTimeEnd) {
        this.offDutyRestTimeEnd = offDutyRestTimeEnd;
    }

    public boolean isFirst() {
        return first;
    }

    /**
     * The first and last flags are independent booleans, so one pair may carry both.
     */
    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isHasEffectCardOfShift() {
        return hasEffectCardOfShift;
    }

    public void setHasEffectCardOfShift(boolean hasEffectCardOfShift) {
        this.hasEffectCardOfShift = hasEffectCardOfShift;
    }
}
