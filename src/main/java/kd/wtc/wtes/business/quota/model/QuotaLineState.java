/*
 * Records the state of one detail line of a quota control run: the owning engine state and task,
 * the attendance person, the line's begin and end dates and a tieToDate, on top of the shared
 * TieStateEntity fields. Dates are stored as LocalDate; the $-prefixed getters return them as
 * stored, while the plain getters convert them to java.util.Date through TieStateUtil for external
 * callers.
 */
package kd.wtc.wtes.business.quota.model;

import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtes.business.model.TieStateEntity;
import kd.wtc.wtes.business.util.TieStateUtil;

/**
 * 考勤管控计算明细状态
 */
public class QuotaLineState extends TieStateEntity {

    private long engineStateId;

    private long attPersonId;

    private LocalDate lineBeginDate;

    private LocalDate lineEndDate;

    private LocalDate tieToDate;

    private long taskId;

    public long getEngineStateId() {
        return engineStateId;
    }

    public void setEngineStateId(long engineStateId) {
        this.engineStateId = engineStateId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    /**
     * Returns the stored LocalDate untouched; the same property name without the $ is the
     * Date-typed getter further down.
     */
    public LocalDate $getLineBeginDate() {
        return lineBeginDate;
    }

    public void setLineBeginDate(LocalDate lineBeginDate) {
        this.lineBeginDate = lineBeginDate;
    }

    public LocalDate $getLineEndDate() {
        return lineEndDate;
    }

    public void setLineEndDate(LocalDate lineEndDate) {
        this.lineEndDate = lineEndDate;
    }

    public LocalDate $getTieToDate() {
        return tieToDate;
    }

    //从前台和数据库取出的日期转为为提供API给外部的Date类型
    public Date getLineBeginDate(){
        return TieStateUtil.localDate2Date(lineBeginDate);
    }

    public Date getLineEndDate(){
        return TieStateUtil.localDate2Date(lineEndDate);
    }

    //转化tieToDate
    public Date getTieToDate() {
        // Checks for null first, so an unset tieToDate yields null without reaching the converter;
        // the begin and end getters hand their values to localDate2Date directly.
        return tieToDate == null? null : TieStateUtil.localDate2Date(tieToDate);
    }

    public void setTieToDate(LocalDate tieToDate) {
        this.tieToDate = tieToDate;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // Prints the stored LocalDate values rather than the converted Date forms, followed by the
        // inherited id, status, message and timing fields.
        return "TieLineState{" +
                "EngingStateId=" + engineStateId +
                ", attPersonId=" + attPersonId +
                ", lineBeginDate=" + lineBeginDate +
                ", lineEndDate=" + lineEndDate +
                ", tieToDate=" + tieToDate +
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
