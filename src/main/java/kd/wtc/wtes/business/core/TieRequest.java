/*
 * Describes one engine request: the attendance file ids, the debug flag, the creation time, the
 * creating user and the plan id, plus a setter that records when a subtask was dispatched.
 */
package kd.wtc.wtes.business.core;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Nullable;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * 引擎请求。
 */
public interface TieRequest extends DisRequest {

    /**
     * Implementations that don't override these deprecated defaults report 0 and null, so callers
     * must not treat those results as real nationality data.
     */
    @Deprecated
    default long getNationalityId() {
        return 0L;
    }

    @Nullable
    @Deprecated
    default String getNationalityNumber() {
        return null;
    }

    /**
     * @return 考勤档案Id列表
     */
    @Deprecated
    List<Long> getAttFileIds();

    /**
     * 是否是调试任务
     *
     * @return true or false
     */
    boolean isTest();

    /**
     * 当前请求创建时间
     *
     * @return 当前请求创建时间
     */
    LocalDateTime getCreateTime();

    /**
     * Returns 0 unless an implementation overrides it, so 0 means no creating user was supplied.
     */
    default long getCreateUserId() {
        return 0L;
    }

    /**
     * 设置子任务下发时间
     */
    void setSubTaskDispatchedTime(LocalDateTime dispatchedTime);

    /**
     * 获取考勤方案Id
     *
     * @return 考勤方案Id
     */
    long getPlanId();
}
