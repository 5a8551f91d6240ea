// Stand-in for the WTC task framework's service helper (kd.wtc.wtbs): sub-tasks and task details as rows of the entity store.
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStore;

public final class WTCTaskServiceHelper {

    private WTCTaskServiceHelper() {
    }

    /** The sub-task row of the category, or null when there is none. */
    public static WTCCalSubTaskEntity loadSubTaskById(String category, long subTaskId) {
        DynamicObject row = WTCTaskStore.loadSubTaskRow(category, subTaskId);
        return row == null ? null : WTCTaskStore.toSubTask(row);
    }

    public static boolean transferToSpecialStateSub(long subTaskId, long taskId, WTCSubTaskStatus status, String category) {
        return WTCTaskStateTransfer.transferToSpecialStateSub(subTaskId, taskId, status, category);
    }

    /**
     * Writes each detail's result onto the detail row of its sub-task and att file (a row is added when the sub-task
     * has none for that file).
     */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<? extends WTCCalTaskDetailEntity> details, String category) {
        if (details == null || details.isEmpty()) {
            return;
        }
        String entity = WTCTaskStore.detailEntity(category);
        synchronized (WTCTaskStore.LOCK) {
            Map<Long, Map<Long, DynamicObject>> rowsBySubTask = new HashMap<>(4);
            List<DynamicObject> toSave = new ArrayList<>(details.size());
            Set<DynamicObject> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            for (WTCCalTaskDetailEntity d : details) {
                long subTaskId = d.getSubTaskId() == null ? 0L : d.getSubTaskId();
                Map<Long, DynamicObject> rows = rowsBySubTask.get(subTaskId);
                if (rows == null) {
                    rows = new HashMap<>(16);
                    for (DynamicObject r : WTCTaskStore.loadDetailRows(category, 0L, subTaskId, null)) {
                        rows.put(r.getLong("attfileboid"), r);
                    }
                    rowsBySubTask.put(subTaskId, rows);
                }
                DynamicObject row = rows.get(d.getAttFileBoId());
                if (row == null) {
                    row = WTCTaskStore.helper(entity).generateEmptyDynamicObject();
                    row.set("id", kd.bos.db.DB.genGlobalLongId());
                    row.set("subtaskid", subTaskId);
                    long taskId = d.getTaskId();
                    if (taskId == 0L) {
                        DynamicObject sub = WTCTaskStore.loadSubTaskRow(category, subTaskId);
                        taskId = sub == null ? 0L : sub.getLong("taskid");
                    }
                    row.set("taskid", taskId);
                    row.set("attfileboid", d.getAttFileBoId());
                    rows.put(d.getAttFileBoId(), row);
                }
                WTCTaskStore.copyDetail(d, row);
                if (seen.add(row)) {
                    toSave.add(row);
                }
            }
            WTCTaskStore.helper(entity).save(toSave.toArray(new DynamicObject[0]));
        }
    }

    /** The details of a sub-task (taskId 0 = any task), further filtered by filter when given. */
    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, long taskId, long subTaskId, QFilter filter) {
        List<WTCCalTaskDetailEntity> list = new ArrayList<>(16);
        for (DynamicObject row : WTCTaskStore.loadDetailRows(category, taskId, subTaskId, filter)) {
            list.add(WTCTaskStore.toDetail(category, row));
        }
        return list;
    }

    /**
     * Counts of a sub-task's details: files by state; persons: failed when one of their files failed, succeeded when
     * all their files succeeded, not run otherwise.
     */
    public static Map<String, Integer> taskDetailStateCount(String category, long taskId, long subTaskId) {
        int succeedFile = 0;
        int failedFile = 0;
        int notRunFile = 0;
        Map<Long, Set<WTCTaskDetailStatus>> personStates = new HashMap<>(16);
        for (DynamicObject row : WTCTaskStore.loadDetailRows(category, taskId, subTaskId, null)) {
            WTCTaskDetailStatus state = WTCTaskDetailStatus.of(row.getString("taskdetailstate"));
            if (state == WTCTaskDetailStatus.SUCCESS) {
                succeedFile++;
            } else if (state == WTCTaskDetailStatus.FAIL) {
                failedFile++;
            } else {
                notRunFile++;
                state = WTCTaskDetailStatus.NOT_ACCOUNT;
            }
            long personId = row.getLong("attpersonid");
            Long key = personId == 0L ? -row.getLong("attfileboid") : personId;
            personStates.computeIfAbsent(key, k -> new HashSet<>(4)).add(state);
        }
        int succeedPerson = 0;
        int failedPerson = 0;
        int notRunPerson = 0;
        for (Set<WTCTaskDetailStatus> states : personStates.values()) {
            if (states.contains(WTCTaskDetailStatus.FAIL)) {
                failedPerson++;
            } else if (states.size() == 1 && states.contains(WTCTaskDetailStatus.SUCCESS)) {
                succeedPerson++;
            } else {
                notRunPerson++;
            }
        }
        Map<String, Integer> map = new HashMap<>(8);
        map.put("succeedattfile", succeedFile);
        map.put("failedattfile", failedFile);
        map.put("notrunattfile", notRunFile);
        map.put("runattfile", succeedFile + failedFile);
        map.put("succeedattperson", succeedPerson);
        map.put("failedattperson", failedPerson);
        map.put("notrunattperson", notRunPerson);
        map.put("runattperson", succeedPerson + failedPerson);
        return map;
    }
}
