/*
 * Holds one continuous span of attendance time with what the engine has decided about it: its
 * bounds, the attendance item instances that claimed it, shift segment property, position, punch
 * card relation, bill states, roster and date classification. The nested Builder's setters write
 * straight into a single TimeBucket. Start and end time point sources and the absence and travel
 * bill states are held on the builder as objects, and only buildForRaw turns them into codes.
 * Duration comes from the bounds when both exist and otherwise from the stored interval. The
 * roster's ShiftSpec can convert that duration to days.
 */
package kd.wtc.wtes.business.std.datanode;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.model.AbsenceBillState;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.TravelBillState;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;
import kd.wtc.wtes.common.pairtime.TimePointSource;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 时间度是连续的一段时间，结合属性及其时间类型来判断是否是有效时间度
 * 被赋予属性的时间度是有意义的时间度
 * 考勤项目实例代表不同的属性。时间度只能被一个考勤项目实例认领
 * 对于采用点对点的时间计算方案的计算引擎，其需要按照不同的属性（比如工作时间，休息时间，迟到时间等）
 * 将时间段分成不同的属性，且不能和考勤卡最小时间单位（分钟）一样，不能按照考勤卡的打卡点对打卡点的分段
 * 反例：存在休息时间起点打卡点为12:01，需要对时间进行考虑，该时间是否在旷工次数之内，其旷工时间
 * 计算是否需要截掉1分钟
 */
public class TimeBucket extends TieDataNode implements ITimeBucket {
    /**
     * 所属考勤日期
     */
    private LocalDate originalDate;
    /**
     * 时间度起点
     */
    private LocalDateTime startTime;
    /**
     * 时间度终点
     */
    private LocalDateTime endTime;
    /**
     * 对应的考勤项目实例
     */
    private List<AttItemInstance> attItemInstances = Collections.emptyList();
    /**
     *时段时长，秒为单位
     */
    private int timeIntervalInSeconds;
    /**
     * 班次时间段id
     */
    private Long shiftTimeBucketSeqId;
    /**
     * 开始打卡点
     */
    private SourceCode startTimePointSource;
    /**
     * 结束打卡点
     */
    private SourceCode endTimePointSource;
    /**
     * 时间度和假勤单据之间的关系
     */
    private AttendanceBillTag attendanceBillTag;
    /**
     * 班次时段属性（工作时段、休息段，弹性段）
     */
    private ShiftTimeBucketPropertyEnum shiftTimeBucketProperty;
    /**
     * 时间段为迟到、正常、早退、晚到、漏打卡、旷工、请假时长段等
     */
    private TimeBucketPositionEnum timeBucketPosition;
    /**
     * 时段为正常的有效时段还是卡迟到时段等
     * 比如：请假结束时间段打卡，即打卡在弹性时段内，这一段请假时间应该是被打卡抵消，正常上班段
     */
    private TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation;
    /**
     * 可能存在累计的考勤状态，比如9:00~10:00，既有迟到，又有正常，则两者都需要被记录
     */
    private List<String> attendanceStatusList;
    /**
     * 间段标签
     */
    private List<String> timeBucketLabelList;
    /**
     * 卡类型(上班卡/下班卡/0上11下)
     */
    private String punchCardTag;

    /**
     * 在最后时间段排班结果中的日期类型
     * 排班按天子任务，存放的是考勤日期的日期类型
     * 排班按时段子任务，存放的是对应时段id的日期类型
     */
    private DateType dateType;
    /**
     * 时段班次所属的排班日期的日期属性
     * 排班按时段子任务，存放的是对应时段id的日期属性
     */
    private DateAttribute dateAttribute;

    /**
     * 正常上/下班卡没有关联的时间段，该属性填null
     * 在有有效请假时间的图层，存放班次ID
     * 在【排班按时段子任务】且每个时段都没有有效请假时长的图层，存放：
     * 1.与该时段开始时间最接近的班次ID
     * 2.距离起始时间最近时间段的班次ID
     */
    private Roster roster;
    /**
     * 关联请假单状态
     */
    private String absenceBillState;
    /**
     * 关联出差单状态
     */
    private String travelBillState;
    /**
     * 刷卡的打卡模式
     */
    private String attMode;

    /**
     * 打卡异常类型
     */
    private CardExceptionTypeEnum cardExceptionType;
    /**
     * 应打卡点id
     */
    private Long shouldPunchCardSeqId;

    /**
     * Wraps this very instance, not a copy, so every setter called on the returned builder changes
     * this object. Callers that need an independent object clone first, as
     * TimeBucketStd.withUnwrapAndCopy does.
     */
    public Builder<?, ?> toBuilder() {
        return new TimeBucketBuilder(this);
    }

    /**
     * static builder
     *
     * @return TimeBucket Builder
     */
    public static Builder<?, ?> builder() {
        // The new instance starts with an empty attItemInstances list, a zero interval and every
        // other field null. The builder then fills it in place.
        return new TimeBucketBuilder(new TimeBucket());
    }

    /**
     * 深度复制
     *
     * @return 新对象
     */
    @Override
    public TimeBucket clone() {
        // super.clone() supplies the base copy. The three lists are then replaced with the results
        // of copy, and the label set with a new LabelSet built from this one.
        TimeBucket clone = (TimeBucket) super.clone();
        clone.attendanceStatusList = copy(this.attendanceStatusList);
        clone.attItemInstances = copy(this.attItemInstances);
        clone.timeBucketLabelList = copy(this.timeBucketLabelList);
        clone.setLabelSet(new LabelSet(this.getLabelSet()));
        // The clone gets a new, empty parent list, so it is linked to no parent node even when
        // this instance is. The capacity of 1 only sizes the backing array.
        clone.setParentDataNodes(new ArrayList<>(1));
        return clone;
    }

    /**
     * TimeBucket Builder
     *
     * @param <E> 实例对象
     * @param <B> 建造器实例对象
     */
    public abstract static class Builder<E extends TimeBucket, B extends Builder<E, B>> extends TieDataNode.Builder<E, B> {
        /**
         * 实例
         */
        protected TimeBucket timeBucket;
        /**
         * 开始时间点打卡点源
         */
        protected TimePointSource startTimePointSource;
        /**
         * 结束时间点打卡点源
         */
        protected TimePointSource endTimePointSource;
        /**
         * 请假单状态
         */
        protected AbsenceBillState absenceBillState;

        /**
         * 出差单状态
         */
        protected TravelBillState travelBillState;

        /**
         * 建造器实例
         *
         * @param dataNode 实例对象
         */
        protected Builder(E dataNode) {
            // The base builder keeps the node as type E. Keeping it again as TimeBucket lets the
            // setters below assign the outer class's private fields directly.
            super(dataNode);
            this.timeBucket = dataNode;
        }

        /**
         * 原始数据的构建方法，将对象还原更新选项，也用于其他非正式构建生成的场景
         *
         * @return 实例对象
         */
        public TimeBucket buildForRaw() {
            // Precondition: startTimePointSourceToBuilder, endTimePointSourceToBuilder,
            // absenceBillStateToBuilder and travelBillStateToBuilder must all have been called
            // with non-null values. Each one is dereferenced here, and a missing one throws
            // NullPointerException.
            TimeBucket build = super.build();
            // These assignments run after build, so they overwrite whatever startTimePointSource
            // or endTimePointSource set directly on the instance; with this method the
            // builder-held TimePointSource objects win.
            build.startTimePointSource = startTimePointSource.getSourceCode();
            build.endTimePointSource = endTimePointSource.getSourceCode();
            // Bill states reach the node only as the string from getBillState, which is what
            // getAbsenceBillState and getTravelBillState later return.
            build.absenceBillState = absenceBillState.getBillState();
            build.travelBillState = travelBillState.getBillState();
            return build;
        }

        /**
         * originalDate
         * @param originalDate 所属考勤日期
         *
         * @return B
         */
        public B originalDate(LocalDate originalDate) {
            this.timeBucket.originalDate = originalDate;
            return self();
        }

        /**
         * startTime
         * @param startTime 时间段起点
         *
         * @return B
         */
        public B startTime(LocalDateTime startTime) {
            this.timeBucket.startTime = startTime;
            return self();
        }

        /**
         * endTime
         * @param endTime 时间度终点
         *
         * @return B
         */
        public B endTime(LocalDateTime endTime) {
            this.timeBucket.endTime = endTime;
            return self();
        }

        /**
         * attItemInstances
         * @param attItemInstances 对应的考勤项目实例
         *
         * @return B
         */
        public B attItemInstances(List<AttItemInstance> attItemInstances) {
            // Stores the caller's list reference as is, so later changes to that list show through
            // getAttItemInstances.
            this.timeBucket.attItemInstances = attItemInstances;
            return self();
        }

        /**
         * 清除本身已认领的考勤项目实例
         *
         * @return B
         */
        public B clearItemInstances() {
            // Sets the field to null rather than to an empty list. After this call
            // getAttItemInstances returns null, unlike a freshly built instance, whose default is
            // an empty list.
            this.timeBucket.attItemInstances = null;
            return self();
        }

        /**
         * 时段时长，秒为单位
         *
         * @param timeIntervalInSeconds 时段时长，秒为单位
         *
         * @return B
         */
        public B timeIntervalInSeconds(int timeIntervalInSeconds) {
            // This value serves as the duration only while a bound is missing. Once both bounds
            // exist, getDurationOfSecond recomputes the value from them and overwrites it.
            this.timeBucket.timeIntervalInSeconds = timeIntervalInSeconds;
            return self();
        }

        /**
         * 班次时间段id
         *
         * @param shiftTimeBucketId 班次时间段id
         *
         * @return B
         */
        public B shiftTimeBucketSeqId(Long shiftTimeBucketId) {
            this.timeBucket.shiftTimeBucketSeqId = shiftTimeBucketId;
            return self();
        }

        /**
         * 应打卡点id
         *
         * @param shouldPunchCardSeqId 应打卡点id
         *
         * @return B
         */
        public B shouldPunchCardSeqId(Long shouldPunchCardSeqId) {
            this.timeBucket.shouldPunchCardSeqId = shouldPunchCardSeqId;
            return self();
        }

        /**
         * 开始打卡点
         *
         * @param startTimePointSource 开始打卡点
         *
         * @return B
         */
        public B startTimePointSource(SourceCode startTimePointSource) {
            // Writes the code straight onto the instance. If buildForRaw runs afterwards, the code
            // from the builder-held TimePointSource replaces it.
            this.timeBucket.startTimePointSource = startTimePointSource;
            return self();
        }

        /**
         * 开始打卡点
         * @param startTimePointSource 开始时间点打卡点源
         * @return B
         */
        public B startTimePointSourceToBuilder(TimePointSource startTimePointSource) {
            // Kept only on the builder; buildForRaw later reads its source code onto the instance.
            this.startTimePointSource = startTimePointSource;
            return self();
        }

        /**
         * 结束打卡点
         *
         * @param endTimePointSource 结束打卡点
         *
         * @return B
         */
        public B endTimePointSource(SourceCode endTimePointSource) {
            // Same rule as for the start source: a later buildForRaw overwrites this with the code
            // from the builder-held end source.
            this.timeBucket.endTimePointSource = endTimePointSource;
            return self();
        }

        /**
         * 结束打卡点
         * @param endTimePointSource 结束时间点打卡点源
         * @return B
         */
        public B endTimePointSourceToBuilder(TimePointSource endTimePointSource) {
            // Held on the builder until buildForRaw copies its source code into the instance's end
            // time point source.
            this.endTimePointSource = endTimePointSource;
            return self();
        }

        /**
         * 时间度和假勤单据之间的关系
         *
         * @param attendanceBillTag 时间度和假勤单据之间的关系
         *
         * @return B
         */
        public B attendanceBillTag(AttendanceBillTag attendanceBillTag) {
            this.timeBucket.attendanceBillTag = attendanceBillTag;
            return self();
        }

        /**
         * 班次时段属性（工作时段、休息段，弹性段）
         *
         * @param shiftTimeBucketProperty 班次时段属性（工作时段、休息段，弹性段）
         *
         * @return B
         */
        public B shiftTimeBucketProperty(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty) {
            this.timeBucket.shiftTimeBucketProperty = shiftTimeBucketProperty;
            return self();
        }

        /**
         * 时间段为迟到、正常、早退、晚到、漏打卡、旷工、请假时长段等
         *
         * @param timeBucketIsNormalLate 时间段为迟到、正常、早退、晚到、漏打卡、旷工、请假时长段等
         *
         * @return B
         */
        public B timeBucketPosition(TimeBucketPositionEnum timeBucketIsNormalLate) {
            this.timeBucket.timeBucketPosition = timeBucketIsNormalLate;
            return self();
        }

        /**
         * 时段为正常的有效时段还是卡迟到时段等
         *
         * @param timeBucketPunchCardRelation 时段为正常的有效时段还是卡迟到时段等
         *
         * @return B
         */
        public B timeBucketPunchCardRelation(TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation) {
            this.timeBucket.timeBucketPunchCardRelation = timeBucketPunchCardRelation;
            return self();
        }

        /**
         * 可能存在累计的考勤状态，比如9:00~10:00，既有迟到，又有正常，则两者都需要被记录
         *
         * @param attendanceStatusList 可能存在累计的考勤状态，比如9:00~10:00，既有迟到，又有正常，则两者都需要被记录
         *
         * @return B
         */
        public B attendanceStatusList(List<String> attendanceStatusList) {
            // Stores the list reference as given. getAttendanceStatuses and
            // getAttendanceStatusList both return this same list.
            this.timeBucket.attendanceStatusList = attendanceStatusList;
            return self();
        }

        /**
         * 间段标签
         *
         * @param timeBucketLabelList 间段标签
         *
         * @return B
         */
        public B timeBucketLabelList(List<String> timeBucketLabelList) {
            // Also stored by reference, and returned by both getTimeBucketLabels and
            // getTimeBucketLabelList.
            this.timeBucket.timeBucketLabelList = timeBucketLabelList;
            return self();
        }

        /**
         * 卡类型(上班卡/下班卡/0上11下)
         *
         * @param punchCardTag 卡类型(上班卡/下班卡/0上11下)
         *
         * @return B
         */
        public B punchCardTag(String punchCardTag) {
            this.timeBucket.punchCardTag = punchCardTag;
            return self();
        }

        /**
         * 设置日期类型
         *
         * @param dateType 日期类型
         *
         * @return B
         */
        public B dateType(DateType dateType) {
            this.timeBucket.dateType = dateType;
            return self();
        }

        /**
         * 设置日期属性
         *
         * @param dateAttribute 日期属性
         *
         * @return B
         */
        public B dateAttribute(DateAttribute dateAttribute) {
            this.timeBucket.dateAttribute = dateAttribute;
            return self();
        }

        /**
         * 排班信息
         *
         * @param roster 排班信息
         *
         * @return B
         */
        public B roster(Roster roster) {
            // The roster feeds getShiftDate, getShiftSpec and getDurationOfDay. Leaving it null
            // makes the first two throw and the last return zero.
            this.timeBucket.roster = roster;
            return self();
        }

        /**
         * 请假单状态
         *
         * @param absenceBillState 请假单状态
         *
         * @return B
         */
        public B absenceBillStateToBuilder(AbsenceBillState absenceBillState) {
            // Held on the builder. buildForRaw stores only its getBillState string on the
            // instance, which has no field for the object itself.
            this.absenceBillState = absenceBillState;
            return self();
        }

        /**
         * 出差单状态
         *
         * @param travelBillState 出差单状态
         *
         * @return B
         */
        public B travelBillStateToBuilder(TravelBillState travelBillState) {
            // As with the absence state, only the getBillState string reaches the instance,
            // through buildForRaw.
            this.travelBillState = travelBillState;
            return self();
        }

        /**
         * 刷卡的打卡模式
         *
         * @param attMode 打卡模式
         *
         * @return B
         */
        public B attMode(String attMode) {
            this.timeBucket.attMode = attMode;
            return self();
        }

        /**
         * 卡异常类型
         *
         * @param cardExceptionType 卡异常类型
         *
         * @return B
         */
        public B cardExceptionType(CardExceptionTypeEnum cardExceptionType) {
            this.timeBucket.cardExceptionType = cardExceptionType;
            return self();
        }

        /**
         * 获取时段位置
         *
         * @return kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum
         */
        public TimeBucketPositionEnum getTimeBucketPosition() {
            // The builder's getters read the instance being filled, so code that holds only the
            // builder can check values already set.
            return timeBucket.timeBucketPosition;
        }

        /**
         * 时间度和假勤单据之间的关系
         *
         * @return AttendanceBillTag
         */
        public AttendanceBillTag getAttendanceBillTag() {
            return timeBucket.attendanceBillTag;
        }

        /**
         * 班次时段属性（工作时段、休息段，弹性段）
         *
         * @return 班次时段属性枚举
         */
        public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
            return timeBucket.shiftTimeBucketProperty;
        }

        public CardExceptionTypeEnum getCardExceptionType(){
            return timeBucket.cardExceptionType;
        }

        /**
         * 获取时段打卡关系
         *
         * @return kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum
         */
        public TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelation() {
            return timeBucket.timeBucketPunchCardRelation;
        }
    }

    /**
     * default builder
     */
    private static class TimeBucketBuilder extends Builder<TimeBucket, TimeBucketBuilder> {

        protected TimeBucketBuilder(TimeBucket dataNode) {
            super(dataNode);
        }

        @Override
        protected TimeBucketBuilder self() {
            // Returning the concrete builder type keeps chained calls typed as TimeBucketBuilder.
            return this;
        }

        @Override
        protected TimeBucket building() {
            // Hands back the same instance the setters have been writing into; no new object is
            // created here.
            return this.timeBucket;
        }

        @Override
        protected void clear() {
            super.clear();
            // Dropping the reference after the base clear detaches this builder from the instance
            // it filled.
            this.timeBucket = null;
        }
    }

    @Override
    public Roster getRoster() {
        return roster;
    }

    /**
     * Replacing the roster after building changes what getShiftDate, getShiftSpec and
     * getDurationOfDay work from.
     */
    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    @Override
    public LocalDate getOriginalDate() {
        return originalDate;
    }

    @Override
    public LocalDateTime getStartTime() {
        return startTime;
    }

    @Override
    public LocalDateTime getEndTime() {
        return endTime;
    }

    @Override
    public List<AttItemInstance> getAttItemInstances() {
        return attItemInstances;
    }

    @Override
    public String getDataNodeCategory() {
        // Fixed category code reported for every TimeBucket node.
        return "tb";
    }

    @Override
    public int getTimeIntervalInSeconds() {
        return timeIntervalInSeconds;
    }

    @Override
    public Long getShiftTimeBucketSeqId() {
        return shiftTimeBucketSeqId;
    }

    @Override
    public Long getShouldPunchCardSeqId() {
        return shouldPunchCardSeqId;
    }

    @Override
    public SourceCode getStartTimePointSource() {
        return startTimePointSource;
    }

    @Override
    public SourceCode getEndTimePointSource() {
        return endTimePointSource;
    }

    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return attendanceBillTag;
    }

    @Override
    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    @Override
    public TimeBucketPositionEnum getTimeBucketPosition() {
        return timeBucketPosition;
    }

    @Override
    public TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelation() {
        return timeBucketPunchCardRelation;
    }

    /**
     * Returns the same list object as getAttendanceStatusList; both names read one field.
     */
    @Override
    public List<String> getAttendanceStatuses() {
        return attendanceStatusList;
    }

    /**
     * Returns the same list object as getTimeBucketLabelList.
     */
    @Override
    public List<String> getTimeBucketLabels() {
        return timeBucketLabelList;
    }

    @Override
    public String getPunchCardTag() {
        return punchCardTag;
    }

    /**
     * Changing either bound leaves timeIntervalInSeconds stale until getDurationOfSecond is next
     * called.
     */
    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public void setAttItemInstances(List<AttItemInstance> attItemInstances) {
        this.attItemInstances = attItemInstances;
    }

    /**
     * Once both bounds exist, the next getDurationOfSecond call overwrites the value set here.
     */
    public void setTimeIntervalInSeconds(int timeIntervalInSeconds) {
        this.timeIntervalInSeconds = timeIntervalInSeconds;
    }

    public void setStartTimePointSource(SourceCode startTimePointSource) {
        this.startTimePointSource = startTimePointSource;
    }

    public void setEndTimePointSource(SourceCode endTimePointSource) {
        this.endTimePointSource = endTimePointSource;
    }

    public void setAttendanceBillTag(AttendanceBillTag attendanceBillTag) {
        this.attendanceBillTag = attendanceBillTag;
    }

    public void setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty) {
        this.shiftTimeBucketProperty = shiftTimeBucketProperty;
    }

    public void setTimeBucketPosition(TimeBucketPositionEnum timeBucketPosition) {
        this.timeBucketPosition = timeBucketPosition;
    }

    public void setTimeBucketPunchCardRelation(TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation) {
        this.timeBucketPunchCardRelation = timeBucketPunchCardRelation;
    }

    public void setAttendanceStatusList(List<String> attendanceStatusList) {
        this.attendanceStatusList = attendanceStatusList;
    }

    public void setTimeBucketLabelList(List<String> timeBucketLabelList) {
        this.timeBucketLabelList = timeBucketLabelList;
    }

    public void setPunchCardTag(String punchCardTag) {
        this.punchCardTag = punchCardTag;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    @Override
    public DateType getDateType() {
        return dateType;
    }

    @Override
    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    @Override
    public List<String> getAttendanceStatusList() {
        return attendanceStatusList;
    }

    @Override
    public List<String> getTimeBucketLabelList() {
        return timeBucketLabelList;
    }

    @Override
    public String getAbsenceBillState() {
        return this.absenceBillState;
    }

    @Override
    public String getTravelBillState() {
        return this.travelBillState;
    }

    @Override
    public String getAttMode() {
        return this.attMode;
    }

    @Override
    public CardExceptionTypeEnum getCardExceptionType() {
        return cardExceptionType;
    }

    public void setAbsenceBillState(String absenceBillState) {
        this.absenceBillState = absenceBillState;
    }

    public void setTravelBillState(String travelBillState) {
        this.travelBillState = travelBillState;
    }

    public void setAttMode(String attMode) {
        this.attMode = attMode;
    }

    public void setCardExceptionType(CardExceptionTypeEnum cardExceptionType) {
        this.cardExceptionType = cardExceptionType;
    }

    @Override
    public String toString() {
        // Prints every field. originalDate and cardExceptionType are wrapped in quotes like the
        // string fields.
        return "TimeBucket{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", attItemInstances=" + attItemInstances +
                ", timeIntervalInSeconds=" + timeIntervalInSeconds +
                ", startTimePointSource=" + startTimePointSource +
                ", endTimePointSource=" + endTimePointSource +
                ", attendanceBillTag=" + attendanceBillTag +
                ", shiftTimeBucketProperty=" + shiftTimeBucketProperty +
                ", timeBucketPosition=" + timeBucketPosition +
                ", timeBucketPunchCardRelation=" + timeBucketPunchCardRelation +
                ", attendanceStatusList=" + attendanceStatusList +
                ", timeBucketLabelList=" + timeBucketLabelList +
                ", punchCardTag='" + punchCardTag + '\'' +
                ", dateType=" + dateType +
                ", dateAttribute=" + dateAttribute +
                ", roster=" + roster +
                ", absenceBillState='" + absenceBillState + '\'' +
                ", travelBillState='" + travelBillState + '\'' +
                ", attMode='" + attMode + '\'' +
                ", originalDate='" + originalDate + '\'' +
                ", cardExceptionType='" + cardExceptionType + '\'' +
                '}';
    }

    /**
     * 获取所属排班日期
     *
     * @return LocalDate
     */
    @Override
    public LocalDate getShiftDate() {
        // Dereferences the roster with no null check, so a roster must be set. getDurationOfDay
        // checks for a roster before it reaches getShiftSpec.
        return getRoster().getRosterDate();
    }

    /**
     * 获取排班班次
     *
     * @return ShiftSpec
     */
    @Override
    public ShiftSpec getShiftSpec() {
        return getRoster().getShiftSpec();
    }


    /**
     * 是否缺少起止时间（无时间时段）
     *
     * @return Boolean
     */
    @Override
    public boolean isNonTime() {
        // True when either bound is missing, since one bound alone cannot measure the span.
        return this.startTime == null || this.endTime == null;
    }

    /**
     * 时段时长，以秒为单位
     *
     * @return int 秒
     */
    public int getDurationOfSecond() {
        // Without both bounds, the stored interval is the only duration available, and it is
        // returned unchanged.
        if(isNonTime()){
            return timeIntervalInSeconds;
        }
        // Example: 09:00 to 12:30 gives 12600 seconds. An end before the start gives a negative
        // count, such as -3600 for 10:00 to 09:00.
        Duration between = Duration.between(startTime, endTime);
        // The long seconds value is narrowed to int and cached into timeIntervalInSeconds, so
        // getTimeIntervalInSeconds afterwards agrees with the bounds.
        this.timeIntervalInSeconds = (int)between.getSeconds();
        return this.timeIntervalInSeconds;
    }

    /**
     * 时段时长
     *
     * @return BigDecimal (天)
     */
    public BigDecimal getDurationOfDay() {
        // Returns zero instead of failing when no roster or no shift spec is attached. The roster
        // check comes first, so getShiftSpec is never reached with a null roster.
        if(this.getRoster() == null || this.getShiftSpec() == null){
            return BigDecimal.ZERO;
        }
        // The seconds-to-days rule belongs to ShiftSpec.secondsToDays. Calling getDurationOfSecond
        // here also refreshes the cached interval as a side effect.
        return this.getShiftSpec()
                .secondsToDays(getDurationOfSecond());
    }

}
