// Stand-in for the WTC task framework's sub-task (kd.wtc.wtbs): the fields of one "<category>subtask" row.
package kd.wtc.wtbs.business.caltask.common;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public class WTCCalSubTaskEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long taskId;
    private int shardingIndex;
    private String version;
    private WTCSubTaskStatus subTaskStatus;
    private Date startDate;
    private Date endDate;
    private Date refreshTime;
    private Integer progress;
    private boolean stop;
    private Integer succeedAttFile;
    private Integer failedAttFile;
    private Integer runAttFile;
    private Integer notRunAttFile;
    private Integer succeedAttPerson;
    private Integer failedAttPerson;
    private Integer runAttPerson;
    private Integer notRunAttPerson;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public WTCSubTaskStatus getSubTaskStatus() {
        return subTaskStatus;
    }

    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) {
        this.subTaskStatus = subTaskStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public Integer getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(Integer succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public Integer getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(Integer failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public Integer getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(Integer runAttFile) {
        this.runAttFile = runAttFile;
    }

    public Integer getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(Integer notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public Integer getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(Integer succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public Integer getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(Integer failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public Integer getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(Integer runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public Integer getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(Integer notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    @Override
    public String toString() {
        return "WTCCalSubTaskEntity{id=" + id + ", taskId=" + taskId + ", status=" + subTaskStatus + "}";
    }
}
