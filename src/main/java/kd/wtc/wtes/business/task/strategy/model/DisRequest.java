/*
 * Describes a dispatch request that drives one accounting task run: task and sub-task ids, the
 * attendance subjects involved, the accounting date range, version, shard index, dispatch time and
 * priority. Person ids and file boids are both derived from getAttPlainSubjects, so an
 * implementation that overrides only that method feeds all three views.
 */
package kd.wtc.wtes.business.task.strategy.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 分发请求, 驱动核算任务执行的分发请求.
 */
public interface DisRequest {

	/**
	 * 主任务ID.
	 */
	long getTaskId();

	/**
	 * 子任务ID.
	 */
	default long getSubTaskId() {
		return 0;
	}

	/**
	 * 人员ID列表.
	 */
	default List<Long> getAttPersonIds() {
		// Repeated person ids are dropped and first-seen order is kept; with the default empty
		// subject list the result is an empty list.
		return WTCCollections.nonNullStream(getAttPlainSubjects())
				.map(AttPlainSubject::getAttPersonId)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * 考勤档案BOID列表.
	 */
	default List<Long> getAttFileBoids() {
		// Same derivation as the person ids, but keyed on each subject's file boid.
		return WTCCollections.nonNullStream(getAttPlainSubjects())
				.map(AttPlainSubject::getAttFileBoid)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * 任务涉及的考勤主体.
	 */
	default List<AttPlainSubject> getAttPlainSubjects() {
		return Collections.emptyList();
	}

	/**
	 * 核算期间起始日期.
	 */
	@Nullable
	LocalDate getStartDate();

	/**
	 * 核算期间结束日期.
	 */
	LocalDate getEndDate();

	/**
	 * 版本号.
	 */
	String getVersion();

	/**
	 * 分片号.
	 */
	int getShardingIndex();

	/**
	 * 子任务分发时间.
	 */
	LocalDateTime getSubTaskDispatchedTime();

	/**
	 * 任务优先级.
	 */
	default int getTaskPriority() {
		// Implementations that do not override this get priority 1.
		return 1;
	}
}
