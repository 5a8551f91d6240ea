/*
 * Mutable request bean carrying a calculation task's identity, people, files, date range and
 * flags. Callers fill it through setters after the no-argument constructor. checkAuth starts as
 * true, and the task priority is drawn once, when the object is built, from TaskPriorityUtil, with
 * no setter to change it.
 */
package kd.wtc.wtes.business.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.util.TaskPriorityUtil;

/**
 * @description: 计算请求参数{@link TieRequest}的标准实现{@code Standard}
 */
public final class TieRequestStd implements TieRequest {
    /**
     * 任务ID
     */
    private long taskId;
    /**
     * 子任务ID
     */
    private long subTaskId;
    /**
     * 人员分片编号
     */
    private int shardingIndex;
    /**
     * 国家ID
     */
    private long nationalityId;
    /**
     * 国家Number
     */
    private String nationalityNumber;
    /**
     * 员工人员ID集合
     */
    private List<Long> attPersonIds;
    /**
     * 员工人员档案信息集合
     */
    private List<Long> attFileIds;
    /**
     * 浮动员工人员档案ID集合
     */
    private List<Long> attFileBoIds;
    /**
     * 员工人员档案信息列表
     */
    private List<AttPlainSubject> attPlainSubject;
    /**
     * 计算开始日期
     */
    private LocalDate startDate;
    /**
     * 计算结束日期
     */
    private LocalDate endDate;
    /**
     * 任务版本号
     */
    private String version;
    /**
     * 是否为试算
     */
    private boolean test;
    /**
     * 任务创建人
     */
    private long createUserId;
    /**
     * 任务创建时间
     */
    private LocalDateTime createTime;
    /**
     * 子任务派发时间
     */
    private LocalDateTime subTaskDispatchedTime;
    /**
     * 是否需要保存评估信息
     */
    private boolean saveEvaluationDetail;

    /**
     * 方案ID
     */
    private long planId;

    /**
     * 是否检查人员的功能授权
     */
    private boolean checkAuth = true;

    /**
     * Assigned in the field initializer, so every new request gets its own value from nextPriority
     * at construction time.
     */
    private int priority = TaskPriorityUtil.nextPriority();

    /**
     * Leaves every field at its default except checkAuth and priority, which have initializers.
     */
    public TieRequestStd() {
    }

    @Override
    public long getTaskId() {
        return this.taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * 子任务ID
     */
    @Override
    public long getSubTaskId() {
        return this.subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    @Override
    public long getNationalityId() {
        return this.nationalityId;
    }

    public void setNationalityId(long nationalityId) {
        this.nationalityId = nationalityId;
    }

    @Override
    public String getNationalityNumber() {
        return this.nationalityNumber;
    }

    public void setNationalityNumber(String nationalityNumber) {
        this.nationalityNumber = nationalityNumber;
    }

    /**
     * Returns the list that was set, not a copy, so changes made by the caller show up here.
     */
    @Override
    public List<Long> getAttPersonIds() {
        return this.attPersonIds;
    }

    /**
     * The attendance file ids are set independently of the person ids. Nothing here keeps the two
     * lists aligned or the same length.
     */
    public void setAttFileIds(List<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    @Override
    public List<Long> getAttFileIds() {
        return this.attFileIds;
    }

    public void setAttPersonIds(List<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    /**
     * No check ties startDate to endDate, so a reversed range is stored as it is given.
     */
    @Override
    public LocalDate getStartDate() {
        return this.startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return this.endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A test request is a trial calculation. The flag is only stored here.
     */
    @Override
    public boolean isTest() {
        return this.test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    @Override
    public long getCreateUserId() {
        return this.createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    @Override
    public LocalDateTime getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public boolean isSaveEvaluationDetail() {
        return this.saveEvaluationDetail;
    }

    public void setSaveEvaluationDetail(boolean saveEvaluationDetail) {
        this.saveEvaluationDetail = saveEvaluationDetail;
    }

    /**
     * Floating attendance file bo ids, stored separately from attFileIds and set through their own
     * setter.
     */
    public List<Long> getAttFileBoIds() {
        return this.attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    /**
     * The interface getter is plural while the field and setter are singular; both refer to the
     * same list.
     */
    @Override
    public List<AttPlainSubject> getAttPlainSubjects() {
        return this.attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    /**
     * Zero until setPlanId is called, because the field is a primitive long.
     */
    @Override
    public long getPlanId() {
        return this.planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    /**
     * 子任务派发时间
     */
    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return this.subTaskDispatchedTime;
    }

    @Override
    public void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime) {
        this.subTaskDispatchedTime = subTaskDispatchedTime;
    }

    /**
     * 人员的分片编号
     */
    @Override
    public int getShardingIndex() {
        return this.shardingIndex;
    }

    /**
     * Returns the value drawn at construction; no method here changes it.
     */
    @Override
    public int getTaskPriority() {
        return priority;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    /**
     * Defaults to true, so people's function permissions are checked unless setCheckAuth(false) is
     * called.
     */
    public boolean isCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(boolean checkAuth) {
        this.checkAuth = checkAuth;
    }

    @Override
    public String toString() {
        // Prints every list in full, so output grows with the number of people and files. Unset
        // references print as "null". priority is not included.
        return "TieRequestStd{" +
                "taskId=" + taskId +
                ", subTaskId=" + subTaskId +
                ", shardingIndex=" + shardingIndex +
                ", nationalityId=" + nationalityId +
                ", nationalityNumber='" + nationalityNumber + '\'' +
                ", attPersonIds=" + attPersonIds +
                ", attFileIds=" + attFileIds +
                ", attFileBoIds=" + attFileBoIds +
                ", attPlainSubject=" + attPlainSubject +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", version='" + version + '\'' +
                ", test=" + test +
                ", createUserId=" + createUserId +
                ", createTime=" + createTime +
                ", subTaskDispatchedTime=" + subTaskDispatchedTime +
                ", saveEvaluationDetail=" + saveEvaluationDetail +
                ", planId=" + planId +
                ", checkAuth=" + checkAuth +
                '}';
    }
}
