package kd.wtc.wtes.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * The host's part, as the platform does it: loads the input's entity rows into the store, creates the task, calls the
 * module's service for the job and prints what the job saved.
 * <p>
 * Usage: {@code WtesExample <job> <input.json>}, job: tie. Input: {"rows": {entity: [row, ...]}, "&lt;job&gt;": {request},
 * "print": [entity, ...]}. A row is a JSON object of property values: a nested object is a reference (its "$entity" names
 * the referenced entity), an array of objects is an entry collection, "yyyy-MM-dd[ HH:mm:ss]" texts are dates.
 */
public final class WtesExample {

    private static final String TIE = "wtte_tie";

    private WtesExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: WtesExample <tie> <input.json>");
            return;
        }
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        loadRows(input.getJSONObject("rows"));
        if ("tie".equals(args[0])) {
            tie(input.getJSONObject("tie"));
        } else {
            System.out.println("unknown job: " + args[0]);
            return;
        }
        JSONArray print = input.getJSONArray("print");
        if (print != null) {
            for (Object entity : print) {
                printRows((String) entity);
            }
        }
    }

    /**
     * J1: creates the task and sub-task, submits the calculation and prints the sub-task status and the task details.
     */
    static void tie(JSONObject req) throws InterruptedException {
        long taskId = req.getLongValue("taskId");
        long subTaskId = req.getLongValue("subTaskId");
        saveTask(TIE, taskId, subTaskId, req.getString("version"));
        TieRequestStd request = new TieRequestStd();
        request.setTaskId(taskId);
        request.setSubTaskId(subTaskId);
        request.setVersion(req.getString("version"));
        request.setPlanId(req.getLongValue("planId"));
        request.setStartDate(LocalDate.parse(req.getString("startDate")));
        request.setEndDate(LocalDate.parse(req.getString("endDate")));
        List<AttPlainSubject> subjects = new ArrayList<>();
        List<Long> personIds = new ArrayList<>();
        for (Object o : req.getJSONArray("subjects")) {
            JSONObject s = (JSONObject) o;
            subjects.add(new AttPlainSubject(s.getLong("attPersonId"), s.getLong("attFileBoId")));
            personIds.add(s.getLong("attPersonId"));
        }
        request.setAttPlainSubject(subjects);
        request.setAttPersonIds(personIds);
        request.setCheckAuth(false);
        TieEngineServiceImpl service = new TieEngineServiceImpl();
        String mode = req.getString("mode");
        if ("async".equals(mode) || "terminate".equals(mode)) {
            service.submitTieRequest(request);
            if ("terminate".equals(mode)) {
                service.terminateEngineBySubTaskId(taskId, subTaskId);
            }
            waitSubTask(TIE, subTaskId);
        } else {
            service.submitSyncTieRequest(request);
        }
        printTask(TIE, subTaskId);
    }

    static void saveTask(String category, long taskId, long subTaskId, String version) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(category + "task");
        task.set("id", taskId);
        task.set("category", category);
        task.set("version", version);
        task.set("taskstatus", "A");
        DynamicObject subTask = BusinessDataServiceHelper.newDynamicObject(category + "subtask");
        subTask.set("id", subTaskId);
        subTask.set("taskid", taskId);
        subTask.set("category", category);
        subTask.set("version", version);
        subTask.set("subtaskstatus", "A");
        SaveServiceHelper.save(new DynamicObject[]{task, subTask});
    }

    /**
     * Waits until the sub-task leaves its new, dispatched and running states.
     */
    static void waitSubTask(String category, long subTaskId) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            String status = subTask(category, subTaskId).getString("subtaskstatus");
            if (!"A".equals(status) && !"B".equals(status) && !"C".equals(status)) {
                return;
            }
            Thread.sleep(100);
        }
    }

    static DynamicObject subTask(String category, long subTaskId) {
        return BusinessDataServiceHelper.loadSingle(subTaskId, category + "subtask");
    }

    static void printTask(String category, long subTaskId) {
        System.out.println("sub-task " + subTaskId + " status: " + subTask(category, subTaskId).getString("subtaskstatus"));
        for (DynamicObject detail : BusinessDataServiceHelper.load(category + "taskdetail", "id",
                new QFilter[]{new QFilter("subtaskid", "=", subTaskId)})) {
            System.out.println("  file " + detail.getLong("attfileboid") + ": " + detail.getString("taskdetailstate") + " "
                    + detail.getString("exinfo"));
        }
    }

    static void printRows(String entity) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, "id", new QFilter[0]);
        System.out.println(entity + ": " + rows.length + " rows");
        for (DynamicObject row : rows) {
            System.out.println("  " + row);
        }
    }

    /**
     * Saves the input's rows into the entity store, entity by entity.
     */
    public static void loadRows(JSONObject rows) {
        if (rows == null) {
            return;
        }
        for (Map.Entry<String, Object> entity : rows.entrySet()) {
            JSONArray list = (JSONArray) entity.getValue();
            DynamicObject[] objects = new DynamicObject[list.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = toRow(BusinessDataServiceHelper.newDynamicObject(entity.getKey()), list.getJSONObject(i));
            }
            SaveServiceHelper.save(objects);
        }
    }

    private static DynamicObject toRow(DynamicObject row, JSONObject json) {
        for (Map.Entry<String, Object> field : json.entrySet()) {
            Object value = field.getValue();
            if ("$entity".equals(field.getKey())) {
                continue;
            }
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(field.getKey());
                for (Object entry : (JSONArray) value) {
                    toRow(entries.addNew(), (JSONObject) entry);
                }
            } else if (value instanceof JSONObject) {
                JSONObject ref = (JSONObject) value;
                String entity = ref.getString("$entity");
                row.set(field.getKey(), toRow(entity == null ? new DynamicObject() : BusinessDataServiceHelper.newDynamicObject(entity), ref));
            } else {
                row.set(field.getKey(), toValue(value));
            }
        }
        return row;
    }

    private static Object toValue(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                try {
                    return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(text, e);
                }
            }
        }
        return value;
    }
}
