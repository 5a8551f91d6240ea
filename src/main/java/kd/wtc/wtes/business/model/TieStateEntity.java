/*
 * Serves as the base class for engine and line states, holding id, number, status, message with
 * its level, three timestamps and the chain counters. The fields are protected so subclasses read
 * them directly, as their toString methods do. number has no accessor in this class. Timestamps
 * are stored as LocalDateTime. The $-prefixed getters return them unchanged, and the plain getters
 * convert them to java.util.Date through TieStateUtil.localDateTimeToDate.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.Date;

import kd.wtc.wtes.business.util.TieStateUtil;

/**
 * 引擎状态基类
 */
public class TieStateEntity {

	/**
	 * 实体id
	 */
	protected long id;

	/**
	 * 编号
	 */
	protected String number;

	/**
	 * 状态
	 */
	protected String status;

	/**
	 * 消息内容
	 */
	protected String message;

	/**
	 * 消息级别
	 */
	protected String messageLevel;

	/**
	 * 任务状态更新时间
	 */
	protected LocalDateTime taskStatusRefreshTime;

	/**
	 * 缠绕开始时间
	 */
	protected LocalDateTime beginTime;

	/**
	 * 缠绕结束时间
	 */
	protected LocalDateTime endTime;

	/**
	 * 该链路下人员条数
	 */
	protected int chainSum;

	/**
	 * 该链路下已完成条数
	 */
	protected int chainFinish;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageLevel() {
		return messageLevel;
	}

	public void setMessageLevel(String messageLevel) {
		this.messageLevel = messageLevel;
	}

	public int getChainSum() {
		return chainSum;
	}

	public void setChainSum(int chainSum) {
		this.chainSum = chainSum;
	}

	public int getChainFinish() {
		return chainFinish;
	}

	public void setChainFinish(int chainFinish) {
		this.chainFinish = chainFinish;
	}

	/**
	 * Raw-value accessor; getTaskStatusRefreshTime below returns the converted Date.
	 */
	public LocalDateTime $getTaskStatusRefreshTime() {
		return taskStatusRefreshTime;
	}

	/**
	 * Converts on every call without a null check of its own, so an unset value is handed to
	 * localDateTimeToDate as null.
	 */
	public Date getTaskStatusRefreshTime() {
		return TieStateUtil.localDateTimeToDate(taskStatusRefreshTime);
	}

	public void setTaskStatusRefreshTime(LocalDateTime taskStatusRefreshTime) {
		this.taskStatusRefreshTime = taskStatusRefreshTime;
	}

	public LocalDateTime $getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(LocalDateTime beginTime) {
		this.beginTime = beginTime;
	}

	public LocalDateTime $getEndTime() {
		return endTime;
	}

	public void setEndTime(LocalDateTime endTime) {
		this.endTime = endTime;
	}

	/**
	 * Like getEndTime, this converts the current field value on each call instead of caching a
	 * Date.
	 */
	public Date getBeginTime() {
		return TieStateUtil.localDateTimeToDate(beginTime);
	}

	public Date getEndTime() {
		return TieStateUtil.localDateTimeToDate(endTime);
	}
}
