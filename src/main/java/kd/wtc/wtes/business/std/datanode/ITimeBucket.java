package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;

public interface ITimeBucket extends ITieDataNodeExt<TieDataNodeStd> {
    /**
     * 获取原始记录日期
     *
     * @return 原始记录日期，不可为空
     */
    LocalDate getOriginalDate();

    /**
     * 获得开始时间
     *
     * @return 开始时间，不可为空
     */
    LocalDateTime getStartTime();

    /**
     * 获得结束时间
     *
     * @return 结束时间，不可为空
     */
    LocalDateTime getEndTime();

    /**
     * 获取时段的时长，单位秒
     *
     * @return 时间间隔（秒数）
     */
    int getTimeIntervalInSeconds();

    /**
     * 获取班次时段id
     * @return 班次时段id
     */
    Long getShiftTimeBucketSeqId();

    /**
     * 获取关联的应签记录id
     *
     * @return 应签记录id
     */
    Long getShouldPunchCardSeqId();

    /**
     * 获取开始时间来源
     *
     * @return 来源编码
     */
    SourceCode getStartTimePointSource();

    /**
     * 获取结束时间来源
     *
     * @return 来源编码
     */
    SourceCode getEndTimePointSource();

    /**
     * 获取单据标识
     *
     * @return 开始时间及结束时间来源都是单据则保存单据标识
     */
    AttendanceBillTag getAttendanceBillTag();

    /**
     * 获取时间段属性
     *
     * @return 时间段属性
     */
    ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty();

    /**
     * 获取时间段位置
     *
     * @return 时间段位置
     */
    TimeBucketPositionEnum getTimeBucketPosition();

    /**
     * 获取时间段关联考勤卡的关系类型
     *
     * @return 时间段关联考勤卡的关系类型
     */
    TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelation();

    /**
     * 获取考勤状态列表
     *
     * @return 考勤状态列表
     */
    public List<String> getAttendanceStatuses();

    /**
     * 获取时间段标签id列表
     *
     * @return 时间段标签id列表
     */
    public List<String> getTimeBucketLabels();

    /**
     * 获取考勤卡标签
     *
     * @return 考勤卡标签
     */
    public String getPunchCardTag();

    /**
     * 获取班次日期
     *
     * @return 班次日期
     */
    LocalDate getShiftDate();

    /**
     * 获取班次详情
     *
     * @return 班次详情
     */
    ShiftSpec getShiftSpec();

    /**
     * 获取排班
     *
     * @return 排班
     */
    Roster getRoster();

    /**
     * 获取日期类型
     *
     * @return 日期类型
     */
    DateType getDateType();

    /**
     * 获取日期段属性
     * @return 日期段属性
     */
    DateAttribute getDateAttribute();

    /**
     * 获取考勤状态
     *
     * @return 考勤状态列表，不可为空
     */
    List<String> getAttendanceStatusList();

    /**
     * 获取时间段标签
     *
     * @return 时间段标签列表，不可为空
     */
    List<String> getTimeBucketLabelList();

    /**
     * 获取当前请假的单据标签
     *
     * @return 当前请假的单据标签，可为空
     */
    String getAbsenceBillState();

    /**
     * 获取当前出差的单据标签
     *
     * @return 当前出差的单据标签，可为空
     */
    String getTravelBillState();

    /**
     * 获取考勤方式
     *
     * @return 考勤方式，可为空
     */
    String getAttMode();

    /**
     * 获取卡异常标签
     *
     * @return 卡异常标签，可为空
     */
    CardExceptionTypeEnum getCardExceptionType();

    /**
     * 此时间段是否为非时间段，默认不是
     * @return 是非时间段为 {@code true}
     */
    default boolean isNonTime() {
        return false;
    }
}
