/*
 * Describes one time segment of a shift: a start and an end wall-clock time, each tagged with a
 * relative day, plus a work or break type, punch requirements and a precomputed duration.
 * Instances are made through with() and the nested Builder, which writes straight into one
 * instance and hands it off on build(). There are no setters outside the Builder. The getAbsolute
 * methods turn the relative times into concrete LocalDateTime values for a given shift date.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.common.enums.RefDateType;

/**
 * 班次时段
 *
 */
public class ShiftSession {

    /**
     * 时段ID
     */
    private long id;

    /**
     * 时段开始时间标记（相对时间）：0-当天，1-次日，-1-前一天
     */
    private RefDateType startRefDateType;

    /**
     * 时段类型：工作或休息
     */
    private OutWorkType outWorkType;

    /**
     * 开始时间
     */
    private LocalTime startTime;

    /**
     * 是否必须签到
     */
    private boolean requiredPunchIn;

    /**
     * 时段结束时间标记（相对时间）：0-当天，1-次日，-1-前一天
     */
    private RefDateType endRefDateType;

    /**
     * 结束时间
     */
    private LocalTime endTime;

    /**
     * 是否必须签退
     */
    private boolean requiredPunchOut;

    /**
     * 该时段持续时长（单位：秒）
     */
    private int durationInSeconds;

    // Spotless:OFF
    /**
     * ShiftSession的构造器，build后不再持有实体
     */
    public static class Builder {

        /**
         * This is the target instance that every setter writes to. build() sets it to null, so a
         * setter called after build() throws NullPointerException and a second build() returns
         * null.
         */
        private ShiftSession shiftSession;

        public Builder(ShiftSession shiftSession) {
            this.shiftSession = shiftSession;
        }

        /**
         * Hands the instance over and drops the builder's reference, so the returned object can no
         * longer be changed through this builder.
         */
        public ShiftSession build() {
            ShiftSession tmp = shiftSession;
            shiftSession = null;
            return tmp;
        }

        public Builder id(long id) {
            shiftSession.id = id;
            return this;
        }

        public Builder startRefDateType(RefDateType startRefDateType) {
            shiftSession.startRefDateType = startRefDateType;
            return this;
        }

        public Builder endRefDateType(RefDateType endRefDateType) {
            shiftSession.endRefDateType = endRefDateType;
            return this;
        }

        public Builder startTime(LocalTime startTime) {
            shiftSession.startTime = startTime;
            return this;
        }

        public Builder endTime(LocalTime endTime) {
            shiftSession.endTime = endTime;
            return this;
        }

        public Builder requiredPunchIn(boolean requiredPunchIn) {
            shiftSession.requiredPunchIn = requiredPunchIn;
            return this;
        }

        public Builder requiredPunchOut(boolean requiredPunchOut) {
            shiftSession.requiredPunchOut = requiredPunchOut;
            return this;
        }

        public Builder outWorkType(OutWorkType outWorkType) {
            shiftSession.outWorkType = outWorkType;
            return this;
        }

        public Builder durationInSeconds(int durationInSeconds) {
            shiftSession.durationInSeconds = durationInSeconds;
            return this;
        }
    }

    // Spotless:ON

    /**
     * 创建ShiftSession的构造器
     *
     * @return
     * */
    public static Builder with() {
        // Each call creates a fresh ShiftSession, so separate builders never share an instance.
        return new Builder(new ShiftSession());
    }

    public long getId() {
        return id;
    }

    public RefDateType getStartRefDateType() {
        return startRefDateType;
    }

    public OutWorkType getOutWorkType() {
        return outWorkType;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public boolean isRequiredPunchIn() {
        return requiredPunchIn;
    }

    public RefDateType getEndRefDateType() {
        return endRefDateType;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public boolean isRequiredPunchOut() {
        return requiredPunchOut;
    }

    /**
     * Only the WORK type counts; BREAK or an unset type gives false.
     */
    public boolean isWorkTime() {
        return OutWorkType.WORK == this.outWorkType;
    }

    /**
     * 获取正式班次的开始时间，根据指定签卡日期+相对偏移量+开始时间获取
     *
     * @param checkDate
     * @return
     */
    public LocalDateTime getAbsoluteShiftStartDate(LocalDate checkDate) {
        return getAbsoluteTime(checkDate, this.startRefDateType, this.startTime);
    }

    /**
     * 获取班次时段的结束时间，根据指定签卡日期+相对偏移量+结束时间
     *
     * @param checkDate
     * @return
     */
    public LocalDateTime getAbsoluteShiftEndDate(LocalDate checkDate) {
        return getAbsoluteTime(checkDate, this.endRefDateType, this.endTime);
    }

    /**
     * 计算相对时间=日期+日期偏移量+时间
     *
     * @param rankDate 日期
     * @param refDateType 日期偏移量
     * @param startDate 时间
     * @return
     */
    private LocalDateTime getAbsoluteTime(LocalDate rankDate, RefDateType refDateType,
        LocalTime startDate) {
        // A null date returns null instead of throwing, and both getAbsolute methods pass that
        // null straight on to their callers.
        if (rankDate == null) {
            return null;
        }
        LocalDate localDate = rankDate;
        // 计算时间偏移
        if (refDateType == RefDateType.NEXTDAY) {
            // Example: shift date D with end time 06:00 and NEXTDAY gives D+1 at 06:00. LASTDAY
            // moves back one day, and any other type, including null, keeps date D.
            localDate = rankDate.plusDays(1);
        } else if (refDateType == RefDateType.LASTDAY) {
            localDate = rankDate.plusDays(-1);
        }
        // A null time here makes LocalDateTime.of throw NullPointerException.
        return LocalDateTime.of(localDate, startDate);
    }

    /**
     * Returns the value given to the builder as is; it is not recomputed from the start and end
     * times.
     */
    public int getDurationInSeconds() {
        return durationInSeconds;
    }
}
