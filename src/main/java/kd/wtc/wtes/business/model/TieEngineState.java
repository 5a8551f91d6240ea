/*
 * Holds the mutable state of one run of the tie engine (缠绕), with task and subtask ids, version,
 * request id, per-line counters, per-line detail states and the person ids involved. It inherits
 * the shared id, status, message, timing and chain counters from TieStateEntity. Every setter
 * stores its value as given, so nothing here keeps lineSum equal to lineSuccess + lineFailed +
 * lineNotRun; callers that need those counts to agree must set them together.
 */
package kd.wtc.wtes.business.model;

import java.util.List;

public class TieEngineState extends TieStateEntity {

	/**
	 * 任务id
	 */
	private long taskid;

	/**
	 * 子任务id
	 */
	private Long subTaskId;

	/**
	 * 缠绕版本
	 */
	private String version;

	/**
	 * 缠绕请求id
	 */
	private String request;

	/**
	 * 缠绕链路总条数
	 */
	private int lineSum;

	/**
	 * 缠绕链路成功完成的条数
	 */
	private int lineSuccess;

	/**
	 * 缠绕链路完成且失败的条数
	 */
	private int lineFailed;

	/**
	 * 缠绕链路未运行的条数
	 */
	private int lineNotRun;

	/**
	 * 缠绕链路详细情况 list
	 */
	private List<TieLineState> tieLineStateList;

	/**
	 * 人员集合
	 */
	private List<Long> attPersonIds;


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

	/**
	 * Returns the stored reference, which is null until setTieLineStateList is called.
	 */
	public List<TieLineState> getTieLineStateList() {
		return tieLineStateList;
	}

	public void setTieLineStateList(List<TieLineState> tieLineStateList) {
		this.tieLineStateList = tieLineStateList;
	}

	/**
	 * Boxed Long, so unlike the primitive taskid it can be null when no subtask applies.
	 */
	public Long getSubTaskId() {
		return subTaskId;
	}

	public void setSubTaskId(Long subTaskId) {
		this.subTaskId = subTaskId;
	}

	/**
	 * Returns the stored reference, which is null until setAttPersonIds is called.
	 */
	public List<Long> getAttPersonIds() {
		return attPersonIds;
	}

	public void setAttPersonIds(List<Long> attPersonIds) {
		this.attPersonIds = attPersonIds;
	}

	@Override
	public String toString() {
		// Includes inherited fields read directly from the protected base fields, but leaves out
		// subTaskId and attPersonIds.
		return "TieEngingState{" +
				"taskid=" + taskid +
				", version='" + version + '\'' +
				", request='" + request + '\'' +
				", lineSum=" + lineSum +
				", lineSuccess=" + lineSuccess +
				", lineFailed=" + lineFailed +
				", lineNotRun=" + lineNotRun +
				", tieLineStateList=" + tieLineStateList +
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
