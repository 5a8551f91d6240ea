// Stand-in for the WTC task framework's distributor (kd.wtc.wtbs): saves a task request as task, sub-task and task-detail rows and hands back one dispatch request per sub-task.
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStore;
import kd.wtc.wtbs.business.task.dispatch.WTCShardingTask;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * The request's detail rows (one map per att file: att file bo id, att person id, att file version id) are grouped by
 * person; persons are cut into shards of at most "wtc.task.sharding.size" (project setting, default 200) persons, one
 * sub-task (DISPATCHED) per shard, its details in state ACCOUNTING. The request is slimmed: its detail list is emptied.
 */
public final class WTCDistributeTaskHelper {

    private WTCDistributeTaskHelper() {
    }

    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd req) {
        String category = req.getCategory();
        long taskId = req.getTaskId() != 0L ? req.getTaskId() : DB.genGlobalLongId();
        req.setTaskId(taskId);

        Map<Long, List<long[]>> byPerson = new LinkedHashMap<>(16);
        for (Map<String, Object> d : req.getDetail()) {
            long fileBoId = readLong(d, "attfileboid", "attFileBoId", "attfilebo", "boid", "attfile.boid");
            long personId = readLong(d, "attpersonid", "attPersonId", "attperson", "attperson.id", "personid");
            long fileId = readLong(d, "attfileid", "attFileId", "attfilevid", "attFileVid", "attfile", "attfile.id", "id");
            if (fileBoId == 0L) {
                continue;
            }
            byPerson.computeIfAbsent(personId, k -> new ArrayList<>(2)).add(new long[]{fileBoId, personId, fileId});
        }
        int shardSize = Math.max(1, WTCAppContextHelper.getProjectParams().getIntValue("wtc.task.sharding.size", 200));

        List<WTCTaskDispatchRequest> requests = new ArrayList<>(4);
        synchronized (WTCTaskStore.LOCK) {
            DynamicObject task = WTCTaskStore.helper(WTCTaskStore.taskEntity(category)).generateEmptyDynamicObject();
            task.set("id", taskId);
            task.set("category", category);
            task.set("appid", req.getAppId());
            task.set("version", req.getVersion());
            task.set("desc", req.getDesc());
            task.set("creator", req.getCreatorId());
            task.set("createtime", new Date());
            task.set("startdate", req.getStartDate());
            task.set("enddate", req.getEndDate());
            task.set("source", req.getSource());
            task.set("trial", req.isTrial());
            task.set("params", JSON.toJSONString(req.getParams()));
            task.set("taskstatus", WTCTaskStatus.NEW.code);
            WTCTaskStore.save(WTCTaskStore.taskEntity(category), task);

            List<List<long[]>> shards = new ArrayList<>(4);
            List<long[]> current = null;
            int persons = 0;
            for (List<long[]> files : byPerson.values()) {
                if (current == null || persons >= shardSize) {
                    current = new ArrayList<>(16);
                    shards.add(current);
                    persons = 0;
                }
                current.addAll(files);
                persons++;
            }
            int index = 0;
            for (List<long[]> shard : shards) {
                long subTaskId = DB.genGlobalLongId();
                DynamicObject sub = WTCTaskStore.helper(WTCTaskStore.subTaskEntity(category)).generateEmptyDynamicObject();
                sub.set("id", subTaskId);
                sub.set("taskid", taskId);
                sub.set("category", category);
                sub.set("shardingindex", index);
                sub.set("version", req.getVersion());
                sub.set("subtaskstatus", WTCSubTaskStatus.DISPATCHED.code);
                sub.set("progress", 0);
                sub.set("isstop", Boolean.FALSE);
                sub.set("createtime", new Date());
                WTCTaskStore.save(WTCTaskStore.subTaskEntity(category), sub);

                List<DynamicObject> rows = new ArrayList<>(shard.size());
                for (long[] f : shard) {
                    DynamicObject row = WTCTaskStore.helper(WTCTaskStore.detailEntity(category)).generateEmptyDynamicObject();
                    row.set("id", DB.genGlobalLongId());
                    row.set("taskid", taskId);
                    row.set("subtaskid", subTaskId);
                    row.set("attfileboid", f[0]);
                    row.set("attpersonid", f[1]);
                    row.set("attfileid", f[2]);
                    row.set("taskdetailstate", WTCTaskDetailStatus.ACCOUNTING.code);
                    rows.add(row);
                }
                WTCTaskStore.helper(WTCTaskStore.detailEntity(category)).save(rows.toArray(new DynamicObject[0]));
                requests.add(new WTCTaskDispatchRequest(category, new WTCShardingTask(taskId, subTaskId, index, shard.size())));
                index++;
            }
            if (!shards.isEmpty()) {
                task.set("taskstatus", WTCTaskStatus.RUNNING.code);
                WTCTaskStore.save(WTCTaskStore.taskEntity(category), task);
            }
        }
        req.setDetail(new ArrayList<>(0));
        return requests;
    }

    private static long readLong(Map<String, Object> map, String... keys) {
        for (String key : keys) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(key) && e.getValue() != null) {
                    Object v = e.getValue();
                    if (v instanceof DynamicObject) {
                        v = ((DynamicObject) v).getPkValue();
                    }
                    if (v instanceof Number) {
                        return ((Number) v).longValue();
                    }
                    try {
                        return Long.parseLong(v.toString().trim());
                    } catch (NumberFormatException ex) {
                        // not a number: look further
                    }
                }
            }
        }
        return 0L;
    }
}
