// Part of the WTC task framework stand-in (kd.wtc.wtbs): reads and writes task, sub-task and task-detail rows in the entity store.
package kd.wtc.wtbs.business.task.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;

/**
 * Entity names per task category c: the task is "c + task", a sub-task "c + subtask", a task detail "c + taskdetail"
 * (own code names "wtte_qttietaskdetail"). Sub-task and task rows are updated under one lock so that state transfers
 * are atomic in this process.
 */
public final class WTCTaskStore {

    public static final Object LOCK = new Object();

    private WTCTaskStore() {
    }

    public static String taskEntity(String category) {
        return category + "task";
    }

    public static String subTaskEntity(String category) {
        return category + "subtask";
    }

    public static String detailEntity(String category) {
        return category + "taskdetail";
    }

    public static HRBaseServiceHelper helper(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    public static DynamicObject loadSubTaskRow(String category, long subTaskId) {
        DynamicObject[] rows = helper(subTaskEntity(category)).loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", subTaskId)});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadTaskRow(String category, long taskId) {
        DynamicObject[] rows = helper(taskEntity(category)).loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", taskId)});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    /** The category whose sub-task entity holds the id, or null. */
    public static String findSubTaskCategory(long subTaskId) {
        for (TaskCategoryEnum c : TaskCategoryEnum.values()) {
            if (loadSubTaskRow(c.getCode(), subTaskId) != null) {
                return c.getCode();
            }
        }
        return null;
    }

    public static void save(String entity, DynamicObject row) {
        helper(entity).saveOne(row);
    }

    public static WTCCalSubTaskEntity toSubTask(DynamicObject row) {
        WTCCalSubTaskEntity e = new WTCCalSubTaskEntity();
        e.setId(row.getLong("id"));
        e.setTaskId(row.getLong("taskid"));
        e.setShardingIndex(row.getInt("shardingindex"));
        e.setVersion(row.getString("version"));
        e.setSubTaskStatus(WTCSubTaskStatus.of(row.getString("subtaskstatus")));
        e.setStartDate(row.getDate("startdate"));
        e.setEndDate(row.getDate("enddate"));
        e.setRefreshTime(row.getDate("refreshtime"));
        e.setProgress(row.getInt("progress"));
        e.setStop(row.getBoolean("isstop"));
        e.setSucceedAttFile(row.getInt("succeedattfile"));
        e.setFailedAttFile(row.getInt("failedattfile"));
        e.setRunAttFile(row.getInt("runattfile"));
        e.setNotRunAttFile(row.getInt("notrunattfile"));
        e.setSucceedAttPerson(row.getInt("succeedattperson"));
        e.setFailedAttPerson(row.getInt("failedattperson"));
        e.setRunAttPerson(row.getInt("runattperson"));
        e.setNotRunAttPerson(row.getInt("notrunattperson"));
        return e;
    }

    /** Copies the set (non-null) fields of the entity onto the row; status is written by the caller. */
    public static void copyCounts(WTCCalSubTaskEntity e, DynamicObject row) {
        setIfNotNull(row, "startdate", e.getStartDate());
        setIfNotNull(row, "enddate", e.getEndDate());
        setIfNotNull(row, "refreshtime", e.getRefreshTime() == null ? new Date() : e.getRefreshTime());
        setIfNotNull(row, "progress", e.getProgress());
        setIfNotNull(row, "succeedattfile", e.getSucceedAttFile());
        setIfNotNull(row, "failedattfile", e.getFailedAttFile());
        setIfNotNull(row, "runattfile", e.getRunAttFile());
        setIfNotNull(row, "notrunattfile", e.getNotRunAttFile());
        setIfNotNull(row, "succeedattperson", e.getSucceedAttPerson());
        setIfNotNull(row, "failedattperson", e.getFailedAttPerson());
        setIfNotNull(row, "runattperson", e.getRunAttPerson());
        setIfNotNull(row, "notrunattperson", e.getNotRunAttPerson());
    }

    private static void setIfNotNull(DynamicObject row, String field, Object value) {
        if (value != null) {
            row.set(field, value);
        }
    }

    public static WTCCalTaskDetailEntity toDetail(String category, DynamicObject row) {
        WTCCalTaskDetailEntity d;
        if (TaskCategoryEnum.WTTE_TIE.getCode().equals(category)) {
            TieCalTaskDetail t = new TieCalTaskDetail();
            t.setAccountTo(row.getDate("accountto"));
            t.setLockTo(row.getDate("lockto"));
            t.setAttFileStartDate(row.getDate("attfilestartdate"));
            t.setAttFileEndDate(row.getDate("attfileenddate"));
            t.setAllowReAccountTime(row.getDate("allowreaccounttime"));
            d = t;
        } else {
            d = new WTCCalTaskDetailEntity();
        }
        d.setId(row.getLong("id"));
        d.setTaskId(row.getLong("taskid"));
        d.setSubTaskId(row.getLong("subtaskid"));
        d.setAttFileBoId(row.getLong("attfileboid"));
        long personId = row.getLong("attpersonid");
        d.setAttPersonId(personId == 0L ? null : personId);
        long fileId = row.getLong("attfileid");
        d.setAttFileId(fileId == 0L ? null : fileId);
        d.setTaskDetailState(WTCTaskDetailStatus.of(row.getString("taskdetailstate")));
        d.setExInfo(row.getString("exinfo"));
        d.setExCode(row.getString("excode"));
        d.setRealCalStartDate(row.getDate("realcalstartdate"));
        d.setRealCalEndDate(row.getDate("realcalenddate"));
        return d;
    }

    /** Writes the result fields of a detail onto its row (the row keeps its identity fields). */
    public static void copyDetail(WTCCalTaskDetailEntity d, DynamicObject row) {
        if (d.getTaskDetailState() != null) {
            row.set("taskdetailstate", d.getTaskDetailState().code);
        }
        row.set("exinfo", d.getExInfo());
        row.set("excode", d.getExCode());
        row.set("realcalstartdate", d.getRealCalStartDate());
        row.set("realcalenddate", d.getRealCalEndDate());
        if (d.getAttPersonId() != null && d.getAttPersonId() != 0L) {
            row.set("attpersonid", d.getAttPersonId());
        }
        if (d.getAttFileId() != null && d.getAttFileId() != 0L) {
            row.set("attfileid", d.getAttFileId());
        }
        if (d instanceof TieCalTaskDetail) {
            TieCalTaskDetail t = (TieCalTaskDetail) d;
            row.set("accountto", t.getAccountTo());
            row.set("lockto", t.getLockTo());
            row.set("attfilestartdate", t.getAttFileStartDate());
            row.set("attfileenddate", t.getAttFileEndDate());
            row.set("allowreaccounttime", t.getAllowReAccountTime());
        }
        row.set("modifytime", new Date());
    }

    public static List<DynamicObject> loadDetailRows(String category, long taskId, long subTaskId, QFilter extra) {
        List<QFilter> filters = new ArrayList<>(3);
        if (taskId != 0L) {
            filters.add(new QFilter("taskid", "=", taskId));
        }
        if (subTaskId != 0L) {
            filters.add(new QFilter("subtaskid", "=", subTaskId));
        }
        if (extra != null) {
            filters.add(extra);
        }
        DynamicObject[] rows = helper(detailEntity(category)).loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        List<DynamicObject> list = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject r : rows) {
                list.add(r);
            }
        }
        return list;
    }
}
