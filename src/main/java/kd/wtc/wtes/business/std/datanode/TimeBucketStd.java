/*
 * Gives a read-only view of a TimeBucket held by a TieDataNodeCore. The constructor extracts the
 * data object once, and every getter forwards to it. The duration methods follow TimeBucket's
 * rules but compute from the bounds without writing the cached interval back, so reading through
 * this view leaves the wrapped node's fields as they were. To change data, callers use
 * unwrapAndCopy or withUnwrapAndCopy. Both work on a clone, and the builder's setters write into
 * that clone rather than into the wrapped instance.
 */
package kd.wtc.wtes.business.std.datanode;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * 时间度是连续的一段时间，结合属性及其时间类型来判断是否是有效时间度
 * 被赋予属性的时间度是有意义的时间度
 * 考勤项目实例代表不同的属性。时间度只能被一个考勤项目实例认领
 * 对于采用点对点的时间计算方案的计算引擎，其需要按照不同的属性（比如工作时间，休息时间，迟到时间等）
 * 将时间段分成不同的属性，且不能和考勤卡最小时间单位（分钟）一样，不能按照考勤卡的打卡点对打卡点的分段
 * 反例：存在休息时间起点打卡点为12:01，需要对时间进行考虑，该时间是否在旷工次数之内，其旷工时间
 * 计算是否需要截掉1分钟
 */
public class TimeBucketStd extends TieDataNodeStd implements ITimeBucket {

    /**
     * Set once from the core's data and read by every getter; this class exposes no setter for it.
     */
    private final TimeBucket timeBucket;

    public TimeBucketStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        // The core's data must be a TimeBucket; any other type fails this cast with
        // ClassCastException.
        this.timeBucket = ((TimeBucket)dataNodeCore.getData());
    }

    /**
     * 所属考勤日期
     *
     * @return LocalDate
     */
    @Override
    public LocalDate getOriginalDate() {
        return timeBucket.getOriginalDate();
    }

    /**
     * 时间度起点
     *
     * @return LocalDateTime
     */
    @Override
    public LocalDateTime getStartTime() {
        return timeBucket.getStartTime();
    }

    /**
     * 时间度终点
     *
     * @return LocalDateTime
     */
    @Override
    public LocalDateTime getEndTime() {
        return timeBucket.getEndTime();
    }
    /**
     *时段时长，秒为单位
     *
     * @return int
     */
    @Override
    public int getTimeIntervalInSeconds() {
        return timeBucket.getTimeIntervalInSeconds();
    }

    /**
     * 班次时间段id
     *
     * @return Long
     */
    @Override
    public Long getShiftTimeBucketSeqId() {
        return timeBucket.getShiftTimeBucketSeqId();
    }

    /**
     * 应打卡点id
     *
     * @return 应打卡点id
     */
    @Override
    public Long getShouldPunchCardSeqId() {
        return timeBucket.getShouldPunchCardSeqId();
    }

    /**
     * 开始打卡点
     *
     * @return SourceCode
     */
    @Override
    public SourceCode getStartTimePointSource() {
        return timeBucket.getStartTimePointSource();
    }

    /**
     * 结束打卡点
     *
     * @return SourceCode
     */
    @Override
    public SourceCode getEndTimePointSource() {
        return timeBucket.getEndTimePointSource();
    }

    /**
     * 时间度和假勤单据之间的关系
     *
     * @return AttendanceBillTag
     */
    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return timeBucket.getAttendanceBillTag();
    }

    /**
     * 班次时段属性（工作时段、休息段，弹性段）
     *
     * @return 班次时段属性枚举
     */
    @Override
    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return timeBucket.getShiftTimeBucketProperty();
    }

    /**
     * 时间段为迟到、正常、早退、晚到、漏打卡、旷工、请假时长段等
     *
     * @return 时段位置
     */
    @Override
    public TimeBucketPositionEnum getTimeBucketPosition() {
        return timeBucket.getTimeBucketPosition();
    }

    /**
     * 时段为正常的有效时段还是卡迟到时段等
     *
     * @return 时段打卡关系
     */
    @Override
    public TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelation() {
        return timeBucket.getTimeBucketPunchCardRelation();
    }

    /**
     * Returns the same list as getAttendanceStatusList, since both delegate to one field of the
     * wrapped node.
     */
    @Override
    public List<String> getAttendanceStatuses() {
        return timeBucket.getAttendanceStatuses();
    }

    /**
     * 间段标签
     *
     * @return 间段标签
     */
    @Override
    public List<String> getTimeBucketLabels() {
        return timeBucket.getTimeBucketLabels();
    }

    /**
     * 卡类型(上班卡/下班卡/0上11下)
     *
     * @return 卡类型
     */
    @Override
    public String getPunchCardTag() {
        return timeBucket.getPunchCardTag();
    }

    /**
     * 获取排班日期
     *
     * @return LocalDate
     */
    @Override
    public LocalDate getShiftDate() {
        // Needs a roster on the wrapped node, because the delegated call dereferences it without a
        // null check.
        return timeBucket.getShiftDate();
    }

    /**
     * 获取排班班次
     *
     * @return ShiftSpec
     */
    @Override
    public ShiftSpec getShiftSpec() {
        return timeBucket.getShiftSpec();
    }

    /**
     * 排班信息
     *
     * @return roster
     */
    @Override
    public Roster getRoster() {
        return timeBucket.getRoster();
    }

    /**
     * 日期类型，排班按天还是排班按时段子任务，存放的是考勤日期的日期类型
     *
     * @return DateType
     */
    @Override
    public DateType getDateType() {
        return timeBucket.getDateType();
    }

    /**
     * 日期属性
     *
     * @return DateAttribute
     */
    @Override
    public DateAttribute getDateAttribute() {
        return timeBucket.getDateAttribute();
    }

    /**
     * 可能存在累计的考勤状态，比如9:00~10:00，既有迟到，又有正常，则两者都需要被记录
     *
     * @return List
     */
    @Override
    public List<String> getAttendanceStatusList() {
        return timeBucket.getAttendanceStatusList();
    }

    /**
     * 间段标签
     *
     * @return List
     */
    @Override
    public List<String> getTimeBucketLabelList() {
        return timeBucket.getTimeBucketLabelList();
    }

    /**
     * 关联请假单状态
     *
     * @return String
     */
    @Override
    public String getAbsenceBillState() {
        return timeBucket.getAbsenceBillState();
    }

    /**
     * 关联出差单状态
     *
     * @return String
     */
    @Override
    public String getTravelBillState() {
        return timeBucket.getTravelBillState();
    }

    /**
     * 刷卡的打卡模式
     *
     * @return String
     */
    @Override
    public String getAttMode() {
        return this.timeBucket.getAttMode();
    }

    /**
     * 打卡异常类型
     *
     * @return CardExceptionType
     */
    @Override
    public CardExceptionTypeEnum getCardExceptionType() {
        return this.timeBucket.getCardExceptionType();
    }

    /**
     * 是否缺少起止时间（无时间时段）
     *
     * @return Boolean
     */
    @Override
    public boolean isNonTime() {
        // Same test as TimeBucket.isNonTime, applied to the wrapped node's bounds.
        return this.timeBucket.getStartTime() == null || this.timeBucket.getEndTime() == null;
    }

    /**
     * 时段时长，以秒为单位
     *
     * @return int 秒
     */
    public int getDurationOfSecond() {
        if(isNonTime()){
            // With a bound missing, the wrapped node's getDurationOfSecond just returns its stored
            // interval, so nothing is written.
            return this.timeBucket.getDurationOfSecond();
        }
        // Example: 08:00 to 08:45 yields 2700 seconds. Unlike in TimeBucket, the result is not
        // stored back into the wrapped interval.
        Duration between = Duration.between(timeBucket.getStartTime(), timeBucket.getEndTime());
        return (int)between.getSeconds();
    }

    /**
     * 时段时长
     *
     * @return BigDecimal (天)
     */
    public BigDecimal getDurationOfDay() {
        // Zero when the roster or its shift spec is missing. Otherwise ShiftSpec.secondsToDays
        // converts this view's own seconds.
        if(this.getRoster() == null || this.getShiftSpec() == null){
            return BigDecimal.ZERO;
        }
        return this.getShiftSpec()
                .secondsToDays(getDurationOfSecond());
    }

    /**
     * 拆包，返回深层复制后的数据对象实例
     *
     * @return TimeBucket
     */
    public TimeBucket unwrapAndCopy() {
        // The result is a clone, so callers can change it without affecting the node this view
        // wraps.
        return this.timeBucket.clone();
    }

    /**
     * 拆包并复制到新实例建造器，用于后续独自修改
     *
     * @param timeBucket 实例对象
     *
     * @return builder
     */
    public static TimeBucket.Builder<?, ?> withUnwrapAndCopy(TimeBucketStd timeBucket) {
        // Calling toBuilder on the clone makes the builder write into the copy, so its setters
        // leave the wrapped instance's fields untouched.
        return timeBucket.unwrapAndCopy().toBuilder();
    }

}
