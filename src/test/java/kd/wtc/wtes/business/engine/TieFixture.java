package kd.wtc.wtes.business.engine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.example.WtesExample;

/**
 * Test data of the attendance calculation (tie-rows.json), account plan 4000 with a period-summary phase:
 * person 1001 / file 2100 calculated up to 2025-03-05; 1002 / 2200 starting 2025-03-01, never calculated;
 * 1003 / 2300 attendance stopped 2025-02-01..02-15 (to clear); 1004 / 2400 the same but locked to 02-28.
 * Files 2100 and 2300 hold daily records (01-31, 02-03, 03-03, 03-04; items 8001, late 8002 on 02-03 and 03-04) and
 * period totals (January, February, March) of an earlier run V0306 (task 8001 / sub-task 8002).
 */
public final class TieFixture {

    /**
     * The sub-task and task detail entities are named by appending "subtask" and "taskdetail" to
     * this prefix.
     */
    public static final String TIE = "wtte_tie";

    private TieFixture() {
    }

    /** Empties the store and saves the rows of tie-rows.json. */
    public static void load() {
        // Clears first so that rows of an earlier test don't remain next to the fixture's rows.
        EntityStore.get().clear();
        try (InputStream in = TieFixture.class.getResourceAsStream("tie-rows.json")) {
            WtesExample.loadRows(JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request of task taskId / sub-task taskId + 1 for 2025-03-01..03-03 over the given file bos (person = bo / 100 - 20 + 1000); saves the task rows. */
    public static TieRequestStd request(long taskId, long... fileBoIds) {
        TieRequestStd request = new TieRequestStd();
        request.setTaskId(taskId);
        // The sub-task id is always taskId + 1; tests look up sub-task 9001 for task 9000.
        request.setSubTaskId(taskId + 1);
        request.setVersion("V" + taskId);
        request.setPlanId(4000L);
        request.setStartDate(LocalDate.parse("2025-03-01"));
        request.setEndDate(LocalDate.parse("2025-03-03"));
        List<AttPlainSubject> subjects = new ArrayList<>();
        List<Long> persons = new ArrayList<>();
        for (long bo : fileBoIds) {
            // For example 2100 -> 21 - 20 + 1000 = 1001 and 2200 -> 1002. Integer division maps
            // every bo in the same hundred to one person.
            long person = bo / 100 - 20 + 1000;
            subjects.add(new AttPlainSubject(person, bo));
            persons.add(person);
        }
        request.setAttPlainSubject(subjects);
        request.setAttPersonIds(persons);
        request.setCheckAuth(false);
        // The task rows are saved here, before the engine ever sees the request, under version "V"
        // + taskId.
        WtesExample.saveTask(TIE, taskId, taskId + 1, request.getVersion());
        return request;
    }

    public static String subTaskStatus(long subTaskId) {
        return BusinessDataServiceHelper.loadSingle(subTaskId, TIE + "subtask").getString("subtaskstatus");
    }

    /** The sub-task's details by file bo: "state message". */
    public static Map<Long, String> details(long subTaskId) {
        Map<Long, String> res = new HashMap<>();
        for (DynamicObject d : BusinessDataServiceHelper.load(TIE + "taskdetail", "id", new QFilter[]{new QFilter("subtaskid", "=", subTaskId)})) {
            // A second detail row of the same file bo overwrites the first in the map.
            res.put(d.getLong("attfileboid"), d.getString("taskdetailstate") + " " + d.getString("exinfo"));
        }
        return res;
    }

    /** The dates (field dateField, yyyy-MM-dd) of the entity's rows of the file bo, ascending. */
    public static List<String> days(String entity, String dateField, long fileBoId) {
        List<String> res = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject r : BusinessDataServiceHelper.load(entity, dateField, new QFilter[]{new QFilter("attfileid", "=", fileBoId)})) {
            res.add(f.format(r.getDate(dateField)));
        }
        // sort(null) uses natural order, and yyyy-MM-dd strings sort chronologically.
        res.sort(null);
        return res;
    }
}
