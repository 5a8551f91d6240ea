/*
 * Records the tie state of one person's line within an engine run, linked to its TieEngineState
 * through engineStateId. Dates are stored as LocalDate and exposed two ways. The $-prefixed
 * getters return the raw LocalDate, and the plain getters convert it to java.util.Date through
 * TieStateUtil.localDate2Date. Setters accept LocalDate only.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtes.business.util.TieStateUtil;

public class TieLineState extends TieStateEntity{

	/**
	 * 缠绕引擎状态id
	 */
	private long engineStateId;

	/**
	 * 员工id
	 */
	private long attPersonId;

	/**
	 * 缠绕开始日期
	 */
	private LocalDate lineBeginDate;

	/**
	 * 缠绕结束日期
	 */
	private LocalDate lineEndDate;

	/**
	 * 缠绕最远推进到的日期
	 */
	private LocalDate tieToDate;

	/**
	 * 任务id
	 */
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
	 * Raw-value accessor; the same-named getter without the $ prefix returns a converted Date
	 * instead.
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

	/**
	 * Passes the field straight to the converter, so a null begin date reaches localDate2Date
	 * unguarded.
	 */
	public Date getLineBeginDate() {
		return TieStateUtil.localDate2Date(lineBeginDate);
	}

	public Date getLineEndDate() {
		return TieStateUtil.localDate2Date(lineEndDate);
	}

	/**
	 * Unlike the begin and end getters, this checks for null first, so an unset tie-to date yields
	 * null without calling the converter.
	 */
	public Date getTieToDate() {
		return tieToDate == null ? null : TieStateUtil.localDate2Date(tieToDate);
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
		// The output leaves out taskId.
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
