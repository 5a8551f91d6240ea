/*
 * Versioned shift definition, based on AbstractTimeSeqVersion. It holds the ordered shift
 * segments, break and work segments, earliest and latest times, an overtime window and duration
 * totals. It also converts between seconds and fractions of a day using alldayhour. Instances come
 * from withTimeSeq, withNonTimeSeq or withCopy, each of which returns a BuilderImpl whose setters
 * write directly into one ShiftSpec until the builder's clear step drops it. Date-bound values
 * such as the shift start and end, or the earliest and latest times, are found by anchoring stored
 * times and RefDateType offsets on a date the caller supplies; segment ends are delegated to
 * ShiftSession.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtes.business.builder.DetectableAndCleanableBuilder;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.common.enums.RefDateType;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 班次
 *
 */
public class ShiftSpec extends AbstractTimeSeqVersion implements TypeCloneable<ShiftSpec> {

    /**
     * 班次类型
     */
    private ShiftType shiftType;
    /**
     * 班次班段集
     */
    private List<ShiftSession> shiftSessions;

    /**
     * 班次休息时间时段集
     */
    private List<ShiftSession> breakSessions;

    /**
     * 班次名称
     */
    private String name;

    /**
     * OrmLocaleValue 多语言版本
     */
    private OrmLocaleValue ormLocaleName;

    /**
     * 中文简体名称
     */
    private String chineseName;

    /**
     * 是否休息班次
     */
    private boolean off;

    /**
     * 取卡规则Id
     */
    private long clockruleId;

    /**
     * 是否休息且无排班
     */
    private boolean offNonPlan;

    /**
     * 班次最早时间相对日期
     */
    private RefDateType firstRefDateType;

    /**
     * 班次最晚时间相对日期
     */
    private RefDateType lastRefDateType;

    /**
     * 班次最早时间
     */
    private LocalTime earliestShiftTime;

    /**
     * 班次最晚时间
     */
    private LocalTime lastShiftTime;

    /**
     * 班次工作时间段，首个时段为弹性班段
     */
    private List<ShiftSession> workSession;

    /**
     * 工作时长
     */
    private int workTime;

    /**
     * 休息时长
     */
    private int breakTime;

    /**
     * OT上限
     */
    private int otTime;

    /**
     * OT开始时间相对日期
     */
    private RefDateType inOtStartRefDateType;

    /**
     * OT开始时间
     */
    private LocalTime inOtStartTime;

    /**
     * OT结束时间相对日期
     */
    private RefDateType inOtEndRefDateType;

    /**
     * OT结束时间
     */
    private LocalTime inOtEndTime;
    /**
     * 班次时长
     */
    private int shiftTime;

    /**
    *等效全天弹性时长
    */
    private int effectTimeOfAllDayFlex;

    /**
     * 全天时长（小时），用于天数与秒数的折算
     */
    private BigDecimal alldayhour;

    /**
     * 标准时长
     */
    private Integer standardTime;

    /**
     * 弹性班班段规则配置
     */
    private ShiftMiddleRule shiftMiddleRule;

    public OrmLocaleValue getOrmLocaleName() {
        return ormLocaleName;
    }

    // Spotless:OFF
    /**
     * 需要支持泛型扩展和子类扩展<br>
     * 泛型声明<br>
     * {@code E}：目标实体T，必须继承自ShiftSpec<br>
     * {@code B}：Builder类, Builder必须为Builder类及其子类<br>
     *
     * @param <E>
     * @param <B>
     */
    public abstract static class Builder<E extends ShiftSpec, B extends Builder<E, B>>
        extends DetectableAndCleanableBuilder<E, B> {

        /**
         * This is the shared target of all setters, including those of subclasses.
         * BuilderImpl.clear sets it to null.
         */
        protected ShiftSpec shiftSpec;

        protected Builder(ShiftSpec shiftSpec) {
            this.shiftSpec = shiftSpec;
        }

        public B shiftType(ShiftType shiftType) {
            this.shiftSpec.shiftType = shiftType;
            return self();
        }

        public B ormLocaleName(OrmLocaleValue ormLocaleName) {
            this.shiftSpec.ormLocaleName = ormLocaleName;
            return self();
        }

        public B shiftSessions(List<ShiftSession> shiftSessions) {
            this.shiftSpec.shiftSessions = shiftSessions;
            return self();
        }

        public B breakSessions(List<ShiftSession> breakSessions) {
            this.shiftSpec.breakSessions = breakSessions;
            return self();
        }

        public B inOtStartRefDateType(RefDateType inOtStartRefDateType) {
            this.shiftSpec.inOtStartRefDateType = inOtStartRefDateType;
            return self();
        }

        public B inOtEndRefDateType(RefDateType inOtEndRefDateType) {
            this.shiftSpec.inOtEndRefDateType = inOtEndRefDateType;
            return self();
        }

        public B inOtStartTime(LocalTime inOtStartTime) {
            this.shiftSpec.inOtStartTime = inOtStartTime;
            return self();
        }

        public B inOtEndTime(LocalTime inOtEndTime) {
            this.shiftSpec.inOtEndTime = inOtEndTime;
            return self();
        }

        public B firstRefDateType(RefDateType firstRefDateType) {
            this.shiftSpec.firstRefDateType = firstRefDateType;
            return self();
        }

        /**
         * The boxed argument is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public B clockruleId(Long clockruleId) {
            this.shiftSpec.clockruleId = clockruleId;
            return self();
        }

        public B lastRefDateType(RefDateType lastRefDateType) {
            this.shiftSpec.lastRefDateType = lastRefDateType;
            return self();
        }

        public B earliestShiftTime(LocalTime earliestShiftTime) {
            this.shiftSpec.earliestShiftTime = earliestShiftTime;
            return self();
        }

        public B lastShiftTime(LocalTime lastShiftTime) {
            this.shiftSpec.lastShiftTime = lastShiftTime;
            return self();
        }

        public B workTime(int workTime) {
            this.shiftSpec.workTime = workTime;
            return self();
        }

        public B breakTime(int breakTime) {
            this.shiftSpec.breakTime = breakTime;
            return self();
        }

        public B otTime(int otTime) {
            this.shiftSpec.otTime = otTime;
            return self();
        }

        public B shiftTime(int shiftTime) {
            this.shiftSpec.shiftTime = shiftTime;
            return self();
        }

        public B alldayhour(BigDecimal alldayhour) {
            this.shiftSpec.alldayhour = alldayhour;
            return self();
        }

        public B standardTime(Integer standardTime) {
            this.shiftSpec.standardTime = standardTime;
            return self();
        }

        public B name(String name) {
            this.shiftSpec.name = name;
            return self();
        }

        public B chineseName(String chineseName) {
            this.shiftSpec.chineseName = chineseName;
            return self();
        }

        public B off(boolean off) {
            this.shiftSpec.off = off;
            return self();
        }

        public B offNonPlan(boolean offNonPlan) {
            this.shiftSpec.offNonPlan = offNonPlan;
            return self();
        }

        /**
         * 设置弹性班班段规则配置
         *
         * @param shiftMiddleRule
         * @return
         * */
        public B setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
            this.shiftSpec.shiftMiddleRule = shiftMiddleRule;
            return self();
        }

        /**
         * The getFlexTime accessors read only the first entry of this list.
         */
        public B setWorkSession(List<ShiftSession> workSession) {
            this.shiftSpec.workSession = workSession;
            return self();
        }
    }

    // Spotless:ON

    protected ShiftSpec(TimeSeqInfo timeSeqInfo) {
        // The constructors are protected, so instances come only from the static factories or from
        // subclasses.
        super(timeSeqInfo);
    }

    protected ShiftSpec(long id, String number) {
        super(id, number);
    }

    /**
     * Time-sequenced variant: the TimeSeqInfo goes to AbstractTimeSeqVersion and later appears in
     * toString.
     */
    public static ShiftSpec.Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(new ShiftSpec(timeSeqInfo));
    }

    /**
     * Variant for shifts without a time sequence, identified only by id and number.
     */
    public static ShiftSpec.Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(new ShiftSpec(id, number));
    }

    public Builder<?, ?> withCopy() {
        // Works on a clone, so setters replace fields on the copy while this instance keeps its
        // own field values.
        return new BuilderImpl(this.clone());
    }

    // Spotless:OFF
    /**
     * {@link ShiftSpec.Builder}的实现
     */
    private static class BuilderImpl extends ShiftSpec.Builder<ShiftSpec, BuilderImpl> {

        private BuilderImpl(ShiftSpec shiftSpec) {
            super(shiftSpec);
        }

        /**
         * 清理操作
         */
        @Override
        protected void clear() {
            // Once this has run, the builder can no longer alter the ShiftSpec it returned, and
            // any setter called afterwards dereferences null.
            this.shiftSpec = null;
        }

        @Override
        protected ShiftSpec building() {
            // Returns the same instance the setters wrote to; no copy is made here.
            return shiftSpec;
        }

        @Override
        protected BuilderImpl self() {
            // Supplies the concrete builder type so that inherited setters can chain through their
            // B return type.
            return this;
        }
    }

    // Spotless:ON

    /**
     * 秒数转化为折算天数
     *
     * @param seconds 秒
     * @return 折算天数
     */
    public BigDecimal secondsToDays(int seconds) {
        // Returns zero when alldayhour is missing or zero, because the division below would
        // otherwise throw ArithmeticException. Zero seconds also returns zero early.
        if (alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0 || seconds == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal second = BigDecimal.valueOf(seconds);
        // 全天时长由小时换算为秒
        BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600L));
        // The result keeps 10 decimal places, rounded half-up. Example: alldayhour 8 gives 28800
        // seconds per day, so 14400 seconds becomes 0.5000000000 and 10000 seconds becomes
        // 0.3472222222.
        return second.divide(allDaySecond, 10, RoundingMode.HALF_UP);
    }

    public BigDecimal secondsToDays(BigDecimal seconds) {
        // Same conversion for a BigDecimal input; a null seconds argument reaches compareTo and
        // throws NullPointerException.
        if (alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0
            || seconds.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal second = seconds;
        // 全天时长由小时换算为秒
        BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600L));
        return second.divide(allDaySecond, 10, RoundingMode.HALF_UP);
    }

    /**
     * 折算天数转秒的接口<br>
     * 假期转换成秒数使用的函数接口
     *
     * @param days
     * @return
     */
    public int daysToSeconds(BigDecimal days) {
        // intValue drops the fraction. With alldayhour 7.5 (27000 seconds per day), 0.33 days
        // gives 8910 and 0.3333 days gives 8999.1, which becomes 8999.
        return daysToSecondDecimal(days).intValue();
    }

    /**
     * 将折算的天数转换为秒数
     *
     * @param days —— 折算天数
     * @return —— 返回秒数
     */
    public BigDecimal daysToSecondDecimal(BigDecimal days) {
        // Any null or zero input gives zero, which daysToSeconds then returns as 0.
        if (days == null || alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0
            || days.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // 1个小时=3600秒
        BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600L));
        // 当days等于1，返回全天标准时间，避免精度丢失
        if (days.compareTo(BigDecimal.ONE) == 0) {
            // compareTo ignores scale, so 1, 1.0 and 1.00 all take this branch and return exactly
            // alldayhour × 3600.
            return allDaySecond;
        }
        // 折算天数转化为秒数
        return days.multiply(allDaySecond);
    }

    /**
     * Works from the segment times, not from the standardTime field. A rest shift returns 0 before
     * shiftSessions is read. Otherwise every non-BREAK segment is measured by
     * durationBetweenRefTimePoints and summed, and an empty list sums to 0.
     */
    public int getStandardTimeSeconds() {
        // 休息日 --> 0
        if (isOff()) {
            return 0;
        }
        // 非休息日 --> 除休息时段外的班段时间之和
        return shiftSessions.stream().filter(shiftSession -> OutWorkType.BREAK != shiftSession.getOutWorkType())
            .map(ShiftSpec::durationBetweenRefTimePoints).reduce(Integer::sum).orElse(0);
    }

    /**
     * Measures a segment from the hour and minute fields only, so any seconds in the times do not
     * count.
     */
    private static int durationBetweenRefTimePoints(ShiftSession shiftSession) {
        LocalTime startTime = shiftSession.getStartTime();
        LocalTime endTime = shiftSession.getEndTime();
        // Example: 09:00 to 12:30 on the same relative day gives 3*3600 + 30*60 = 12600.
        int gap = (endTime.getHour() - startTime.getHour()) * 3600
            + (endTime.getMinute() - startTime.getMinute()) * 60;
        if (shiftSession.getStartRefDateType() == shiftSession.getEndRefDateType()) {
            return gap;
        }
        // When the segment crosses days, 86400 is added per step of refIndex difference. For 22:00
        // to 06:00 the gap is -57600, and if the end's refIndex is one above the start's the
        // result is 28800.
        return gap + 86400
            * (shiftSession.getEndRefDateType().refIndex - shiftSession.getStartRefDateType().refIndex);
    }

    /**
     * 班次开始时间
     *
     * @param shiftDate
     * @return
     */
    public LocalDateTime generateShiftStartTime(LocalDate shiftDate) {
        // A shift with offNonPlan set returns null without reading shiftSessions.
        if (this.getOffNonPlan()) {
            return null;
        }
        // Takes the start of the first listed segment, so shiftSessions must be ordered and
        // non-empty; an empty list throws IndexOutOfBoundsException.
        return shiftSessions.get(0).getAbsoluteShiftStartDate(shiftDate);
    }

    /**
     * 班次结束时间
     *
     * @param shiftDate
     * @return
     */
    public LocalDateTime generateShiftEndTime(LocalDate shiftDate) {
        if (this.getOffNonPlan()) {
            return null;
        }
        // Takes the end of the last listed segment, so a last segment ending on NEXTDAY makes the
        // shift end on the following calendar day.
        return shiftSessions.get(shiftSessions.size() - 1).getAbsoluteShiftEndDate(shiftDate);
    }

    public String getName() {
        return name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public boolean isOff() {
        return off;
    }

    public ShiftType getShiftType() {
        return shiftType;
    }

    public List<ShiftSession> getShiftSessions() {
        return shiftSessions;
    }

    public LocalDateTime getRealEarliestShiftTime(LocalDate localDate) {
        // The assert runs only when assertions are enabled; otherwise a null type reaches the
        // switch in getLocalDateTime and throws NullPointerException.
        assert firstRefDateType != null;
        return getLocalDateTime(localDate, firstRefDateType, earliestShiftTime);
    }

    public LocalDateTime getRealLastShiftTime(LocalDate localDate) {
        assert lastRefDateType != null;
        return getLocalDateTime(localDate, lastRefDateType, lastShiftTime);
    }

    private LocalDateTime getLocalDateTime(LocalDate localDate, RefDateType lastRefDateType, LocalTime shiftTime) {
        // Serves both getRealEarliestShiftTime and getRealLastShiftTime. Any type other than
        // LASTDAY or NEXTDAY is anchored on the given day itself.
        switch (lastRefDateType) {
            case LASTDAY:
                return LocalDateTime.of(localDate.plusDays(-1), shiftTime);
            case NEXTDAY:
                return LocalDateTime.of(localDate.plusDays(1), shiftTime);
            default:
                return LocalDateTime.of(localDate, shiftTime);
        }
    }

    /**
     * 获取弹性班段开始日期类型
     */
    public RefDateType getFlexTimeRefDateTypeBegin() {
        // A null or empty workSession gives null; otherwise the first entry is read, in the same
        // way as the other three getFlexTime accessors.
        return Objects.isNull(workSession) || workSession.isEmpty() ? null
            : workSession.get(0).getStartRefDateType();
    }

    /**
     * 获取弹性班段结束日期类型
     */
    public RefDateType getFlexTimeRefDateTypeEnd() {
        return Objects.isNull(workSession) || workSession.isEmpty() ? null
            : workSession.get(0).getEndRefDateType();
    }

    /**
     * 获取弹性班段开始时间
     */
    public LocalTime getFlexTimeBegin() {
        return Objects.isNull(workSession) || workSession.isEmpty() ? null
            : workSession.get(0).getStartTime();
    }

    /**
     * 获取弹性班段结束时间
     */
    public LocalTime getFlexTimeEnd() {
        return Objects.isNull(workSession) || workSession.isEmpty() ? null
            : workSession.get(0).getEndTime();
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public int getWorkTime() {
        return workTime;
    }

    public int getBreakTime() {
        return breakTime;
    }

    public int getOtTime() {
        return otTime;
    }

    public int getShiftTime() {
        return shiftTime;
    }

    public int getEffectTimeOfAllDayFlex() {
        return effectTimeOfAllDayFlex;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public Integer getStandardTime() {
        return standardTime;
    }

    public List<ShiftSession> getWorkSession() {
        return workSession;
    }

    public List<ShiftSession> getBreakSessions() {
        return breakSessions;
    }

    public RefDateType getInOtStartRefDateType() {
        return inOtStartRefDateType;
    }

    public LocalTime getInOtStartTime() {
        return inOtStartTime;
    }

    public RefDateType getInOtEndRefDateType() {
        return inOtEndRefDateType;
    }

    public LocalTime getInOtEndTime() {
        return inOtEndTime;
    }

    /**
     * Returns the same field as isOffNonPlan.
     */
    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public long getClockruleId() {
        return clockruleId;
    }

    public boolean isOffNonPlan() {
        return offNonPlan;
    }

    public RefDateType getFirstRefDateType() {
        return firstRefDateType;
    }

    public RefDateType getLastRefDateType() {
        return lastRefDateType;
    }

    public LocalTime getEarliestShiftTime() {
        return earliestShiftTime;
    }

    public LocalTime getLastShiftTime() {
        return lastShiftTime;
    }

    @Override
    public ShiftSpec clone() {
        try {
            // A CloneNotSupportedException is rethrown as WtesException, which must be unchecked
            // since clone declares no checked exception, so callers such as withCopy need no try
            // block.
            return (ShiftSpec)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    @Override
    public String toString() {
        // Includes the TimeSeqInfo from the base class; name, clockruleId, breakSessions and the
        // overtime window are not printed.
        return "ShiftSpec{" + "shiftType=" + shiftType + ", shiftSessions=" + shiftSessions + ", off=" + off
            + ", firstRefDateType=" + firstRefDateType + ", lastRefDateType=" + lastRefDateType
            + ", earliestShiftTime=" + earliestShiftTime + ", lastShiftTime=" + lastShiftTime + ", workSession="
            + workSession + ", workTime=" + workTime + ", breakTime=" + breakTime + ", otTime=" + otTime
            + ", shiftTime=" + shiftTime + ", effectTimeOfAllDayFlex=" + effectTimeOfAllDayFlex + ", alldayhour="
            + alldayhour + ", timeSeqInfo=" + getTimeSeqInfo() + '}';
    }
}
