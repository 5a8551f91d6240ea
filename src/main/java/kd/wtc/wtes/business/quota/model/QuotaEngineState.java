/*
 * Holds the run state of one quota control engine task: the ids of the task and its sub-task, the
 * version and request condition, counts of detail lines by outcome, the per-line state objects and
 * the attendance person ids handled in this run. It adds these fields to the shared TieStateEntity
 * state and exposes them through plain getters and setters with no checks, so the counts and lists
 * hold whatever callers last set. toString prints its own fields together with the inherited id,
 * status, timing and chain progress fields.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;

import kd.wtc.wtes.business.model.TieStateEntity;

/**
 * 管控工作流引擎状态
 *
 */
public class QuotaEngineState extends TieStateEntity {


    /**
     * Primitive, so it reads 0 until set; subTaskId below is a boxed Long and stays null when no
     * sub-task is assigned.
     */
    private long taskid;//管控任务id

    private Long subTaskId;//子任务id

    private String version;//版本

    private String request;//管控请求条件

    /**
     * The four line counters each have their own setter, and nothing here keeps success, failed
     * and not-run adding up to lineSum.
     */
    private int lineSum;//明细总数

    private int lineSuccess;//明细成功数量

    private int lineFailed;//明细失败数量

    private int lineNotRun;//明细未运行数量

    private List<QuotaLineState> quotaLineStateList;//管控明细状态对象列表

    private List<Long> attPersonIds;//本次计算的人员ID列表


    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public int getLineSum() {
        return lineSum;
    }

    public void setLineSum(int lineSum) {
        this.lineSum = lineSum;
    }

    public int getLineSuccess() {
        return lineSuccess;
    }

    public void setLineSuccess(int lineSuccess) {
        this.lineSuccess = lineSuccess;
    }

    public int getLineFailed() {
        return lineFailed;
    }

    public void setLineFailed(int lineFailed) {
        this.lineFailed = lineFailed;
    }

    public int getLineNotRun() {
        return lineNotRun;
    }

    public void setLineNotRun(int lineNotRun) {
        this.lineNotRun = lineNotRun;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<QuotaLineState> getQuotaLineStateList() {
        return quotaLineStateList;
    }

    public void setQuotaLineStateList(List<QuotaLineState> quotaLineStateList) {
        this.quotaLineStateList = quotaLineStateList;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public void setAttPersonIds(List<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    @Override
    public String toString() {
        // Embeds quotaLineStateList through the list's string form, so each QuotaLineState's own
        // toString appears inline and the text grows with the number of lines.
        return "TieEngingState{" +
                "taskid=" + taskid +
                ", version='" + version + '\'' +
                ", request='" + request + '\'' +
                ", lineSum=" + lineSum +
                ", lineSuccess=" + lineSuccess +
                ", lineFailed=" + lineFailed +
                ", lineNotRun=" + lineNotRun +
                ", quotaLineStateList=" + quotaLineStateList +
                ", id=" + id +
                ", number='" + number + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", messageLevel='" + messageLevel + '\'' +
                ", taskStatusRefreshTime=" + taskStatusRefreshTime +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", chainSum=" + chainSum +
                ", chainFinish=" + chainFinish +
                '}';
    }
}
