// Stand-in for the WTC task framework's state transfers (kd.wtc.wtbs): moves sub-task and task rows between states in the entity store.
package kd.wtc.wtbs.business.task.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;

/**
 * Allowed sub-task transfers: NEW/DISPATCHED -> RUNNING; a non-final state -> any state; TERMINATED -> TERMINATED.
 * A final state (FINISHED, ERROR, TERMINATED) is never left. After a sub-task changes, the task row's status is
 * recomputed from all its sub-tasks.
 */
public final class WTCTaskStateTransfer {

    private static final Log LOG = LogFactory.getLog(WTCTaskStateTransfer.class);

    private WTCTaskStateTransfer() {
    }

    public static boolean canTransfer(WTCSubTaskStatus from, WTCSubTaskStatus to) {
        if (to == null) {
            return false;
        }
        if (from == null) {
            return true;
        }
        if (from.isFinal()) {
            return from == WTCSubTaskStatus.TERMINATED && to == WTCSubTaskStatus.TERMINATED;
        }
        if (to == WTCSubTaskStatus.NEW || to == WTCSubTaskStatus.DISPATCHED) {
            return from == WTCSubTaskStatus.NEW;
        }
        if (to == WTCSubTaskStatus.RUNNING) {
            return from == WTCSubTaskStatus.NEW || from == WTCSubTaskStatus.DISPATCHED;
        }
        return true;
    }

    public static boolean transferToSpecialStateSub(long subTaskId, long taskId, WTCSubTaskStatus status, String category) {
        WTCCalSubTaskEntity e = new WTCCalSubTaskEntity();
        e.setId(subTaskId);
        e.setTaskId(taskId);
        e.setSubTaskStatus(status);
        return transferToSpecialStateSub(subTaskId, taskId, e, category);
    }

    /** Moves the sub-task to subTask's status and writes the other fields subTask carries. */
    public static boolean transferToSpecialStateSub(long subTaskId, long taskId, WTCCalSubTaskEntity subTask, String category) {
        synchronized (WTCTaskStore.LOCK) {
            DynamicObject row = WTCTaskStore.loadSubTaskRow(category, subTaskId);
            if (row == null) {
                LOG.warn("sub task {} of category {} not found", subTaskId, category);
                return false;
            }
            if (taskId != 0L && row.getLong("taskid") != 0L && row.getLong("taskid") != taskId) {
                LOG.warn("sub task {} belongs to task {}, not {}", subTaskId, row.getLong("taskid"), taskId);
                return false;
            }
            WTCSubTaskStatus from = WTCSubTaskStatus.of(row.getString("subtaskstatus"));
            WTCSubTaskStatus to = subTask.getSubTaskStatus();
            if (!canTransfer(from, to)) {
                LOG.info("sub task {} can not go from {} to {}", subTaskId, from, to);
                return false;
            }
            row.set("subtaskstatus", to.code);
            WTCTaskStore.copyCounts(subTask, row);
            if (to == WTCSubTaskStatus.RUNNING && row.getDate("startdate") == null) {
                row.set("startdate", new Date());
            }
            if (to.isFinal() && row.getDate("enddate") == null) {
                row.set("enddate", new Date());
            }
            if (to == WTCSubTaskStatus.FINISHED) {
                row.set("progress", 100);
            }
            WTCTaskStore.save(WTCTaskStore.subTaskEntity(category), row);
            refreshTaskStatus(category, row.getLong("taskid"));
            return true;
        }
    }

    public static boolean transferToSpecialState(long taskId, WTCTaskStatus status, String category) {
        synchronized (WTCTaskStore.LOCK) {
            DynamicObject row = WTCTaskStore.loadTaskRow(category, taskId);
            if (row == null) {
                LOG.warn("task {} of category {} not found", taskId, category);
                return false;
            }
            row.set("taskstatus", status.code);
            row.set("modifytime", new Date());
            if (status != WTCTaskStatus.NEW && status != WTCTaskStatus.RUNNING) {
                row.set("endtime", new Date());
            }
            WTCTaskStore.save(WTCTaskStore.taskEntity(category), row);
            return true;
        }
    }

    /** Task status from its sub-tasks: RUNNING while one is not final, else by the final states. */
    static void refreshTaskStatus(String category, long taskId) {
        if (taskId == 0L) {
            return;
        }
        DynamicObject task = WTCTaskStore.loadTaskRow(category, taskId);
        if (task == null) {
            return;
        }
        DynamicObject[] subs = WTCTaskStore.helper(WTCTaskStore.subTaskEntity(category))
                .loadDynamicObjectArray(new QFilter[]{new QFilter("taskid", "=", taskId)});
        int finished = 0;
        int error = 0;
        int terminated = 0;
        int open = 0;
        for (DynamicObject sub : subs) {
            WTCSubTaskStatus s = WTCSubTaskStatus.of(sub.getString("subtaskstatus"));
            if (s == WTCSubTaskStatus.FINISHED) {
                finished++;
            } else if (s == WTCSubTaskStatus.ERROR) {
                error++;
            } else if (s == WTCSubTaskStatus.TERMINATED) {
                terminated++;
            } else {
                open++;
            }
        }
        WTCTaskStatus status;
        if (open > 0) {
            status = finished + error + terminated > 0 || anyRunning(subs) ? WTCTaskStatus.RUNNING : WTCTaskStatus.NEW;
        } else if (finished > 0 && error == 0 && terminated == 0) {
            status = WTCTaskStatus.ALL_FINISHED;
        } else if (finished == 0 && terminated == 0) {
            status = WTCTaskStatus.ALL_ERROR;
        } else if (finished == 0 && error == 0) {
            status = WTCTaskStatus.TERMINATED;
        } else {
            status = WTCTaskStatus.PART_FINISHED;
        }
        task.set("taskstatus", status.code);
        task.set("modifytime", new Date());
        WTCTaskStore.save(WTCTaskStore.taskEntity(category), task);
    }

    private static boolean anyRunning(DynamicObject[] subs) {
        for (DynamicObject sub : subs) {
            if (WTCSubTaskStatus.RUNNING.code.equals(sub.getString("subtaskstatus"))) {
                return true;
            }
        }
        return false;
    }
}
