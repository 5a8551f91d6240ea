/*
 * Serializable message body carrying a task id, a subtask id, a calculation version id, and start
 * and end dates, all filled through setters. The fixed serialVersionUID keeps serialized copies
 * readable across builds while the fields stay compatible. The setters keep the Date objects
 * passed in, so later changes to those dates show through.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.io.Serializable;
import java.util.Date;

/**
 * 计数消息：一次核算结束后推送给计数处理的消息体
 */
public class CountMsgObject implements Serializable {

    private static final long serialVersionUID = 2754021866410733613L;

    private long taskId;

    private long subTaskId;

    /**
     * 核算版本号
     */
    private String versionId;

    private Date startDate;

    private Date endDate;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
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
}
