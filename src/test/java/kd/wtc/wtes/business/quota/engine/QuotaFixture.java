package kd.wtc.wtes.business.quota.engine;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.example.WtesExample;

/**
 * Test data of the quota calculation (quota-rows.json, the rows of example/data/quota.json without the rosters, which
 * are made here): persons 1001 and 1002 with attendance file bos 2100 and 2200 from 2025-03-01, quota plan of quota
 * type 6101 by calendar month: 6 days from 3 years of service (1001 joined 2020), else 4 (1002 joined 2024), usable
 * until a month after the month, 1 day overdraft, at most 2 days carried to the next month; leave bills of March 2025
 * (1001: 5.0625 days, 1002: 5 days) deducted under deduction rule 7400, worked out with the attendance plan 2011010
 * (weekdays 8 hours).
 */
final class QuotaFixture {

    /**
     * The sub-task and task detail entities are this prefix plus "subtask" and "taskdetail".
     */
    static final String QT = "wtte_qttie";

    private QuotaFixture() {
    }

    /** The rows of quota-rows.json, to be changed by a test before it runs. */
    static JSONObject rows() {
        try (InputStream in = QuotaFixture.class.getResourceAsStream("quota-rows.json")) {
            JSONObject rows = JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
            // The rosters are generated in code and put under "wts_roster" of the rows read from
            // the file.
            rows.put("wts_roster", rosters());
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Weekdays on the day shift 8100, weekends on the rest shift 8200, for both files, 2025-02-26..2025-04-03. */
    private static JSONArray rosters() {
        JSONArray rosters = new JSONArray();
        for (long[] file : new long[][]{{2100L, 1001L}, {2200L, 1002L}}) {
            // The end bound is exclusive, so days run from 26 February through 3 April, a few days
            // either side of March.
            for (LocalDate day = LocalDate.of(2025, 2, 26); day.isBefore(LocalDate.of(2025, 4, 4)); day = day.plusDays(1)) {
                // Only Saturday and Sunday rest; with holiday "0" on every row, no public holiday
                // is marked.
                boolean rest = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
                JSONObject roster = new JSONObject();
                roster.put("attfileboid", file[0]);
                roster.put("attpersonid", file[1]);
                roster.put("rosterdate", day.toString());
                roster.put("rostertype", "1");
                roster.put("holiday", "0");
                // The shift and the date type are chosen by the same weekday/weekend flag, so they
                // always agree.
                roster.put("shift", ref("wtbd_shift", rest ? 8200L : 8100L));
                roster.put("datetype", ref("wtbd_datetype", rest ? 8302L : 8301L));
                rosters.add(roster);
            }
        }
        return rosters;
    }

    static JSONObject ref(String entity, long id) {
        JSONObject ref = new JSONObject();
        ref.put("$entity", entity);
        ref.put("id", id);
        return ref;
    }

    /** The first row of the entity whose field has the value. */
    static JSONObject row(JSONObject rows, String entity, String field, Object value) {
        for (Object row : rows.getJSONArray(entity)) {
            // Both sides go through String.valueOf, so an int 2214 matches a stored Long or the
            // string "2214". With no match an IllegalArgumentException names entity.field=value.
            if (String.valueOf(value).equals(String.valueOf(((JSONObject) row).get(field)))) {
                return (JSONObject) row;
            }
        }
        throw new IllegalArgumentException(entity + "." + field + "=" + value);
    }

    static JSONObject row(JSONObject rows, String entity) {
        return rows.getJSONArray(entity).getJSONObject(0);
    }

    /** The quota request of March 2025 for both files, as the host builds it. */
    static QuotaRequestStd request(long taskId, String version) {
        QuotaRequestStd request = new QuotaRequestStd();
        request.setTaskId(taskId);
        // The sub-task id is taskId + 1; tests read sub-task 9101 for task 9100.
        request.setSubTaskId(taskId + 1);
        request.setVersion(version);
        request.setPlanId(5000L);
        // Attendance plan 2011010 works out the leave bills that the quota deducts.
        request.setTiePlanId(2011010L);
        request.setAccountMode("A");
        request.setStartDate(LocalDate.of(2025, 3, 1));
        request.setEndDate(LocalDate.of(2025, 3, 31));
        request.setRegQtTypeIds(Arrays.asList(6101L));
        // The dynamic quota type list is empty: only the regular type 6101 is calculated.
        request.setDyQtTypeIds(new ArrayList<>());
        request.setAttPlainSubject(Arrays.asList(new AttPlainSubject(1001L, 2100L), new AttPlainSubject(1002L, 2200L)));
        request.setAttPersonIds(Arrays.asList(1001L, 1002L));
        request.setAttFileBoIds(Arrays.asList(2100L, 2200L));
        return request;
    }

    /** Empties the store, saves the rows and the task rows of the request. */
    static void load(JSONObject rows, QuotaRequestStd request) {
        // Clears first, then loads the rows, then the task rows, so that the engine finds the
        // sub-task of the request.
        EntityStore.get().clear();
        WtesExample.loadRows(rows);
        WtesExample.saveTask(QT, request.getTaskId(), request.getSubTaskId(), request.getVersion());
    }

    /** Runs the calculation of March 2025 on the rows and returns the quota detail rows saved, see {@link #details}. */
    static Map<String, BigDecimal> run(JSONObject rows) {
        // The default run is task 9100 under version QT202503.
        return run(rows, request(9100L, "QT202503"));
    }

    static Map<String, BigDecimal> run(JSONObject rows, QuotaRequestStd request) {
        load(rows, request);
        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request);
        return details(request.getVersion());
    }

    /**
     * The quota detail rows of a version: "file #period type useFrom..useTo[ part from..to]" (period 3 = March 2025; the
     * part of the period a generation line was applied to when the line changed inside the period) -> value.
     */
    static Map<String, BigDecimal> details(String version) {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        Map<String, BigDecimal> map = new TreeMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("wtte_quotadetail", "id",
                new QFilter[]{new QFilter("version", "=", version)})) {
            // For example "2100 #3 LB-012 03-01..05-30". MM-dd without a year suffices since every
            // date falls in 2025. The " part" suffix appears only when a cross end date is set.
            String key = row.getLong("attfileid") + " #" + row.getInt("periodnum") + " " + row.getString("type") + " "
                    + day.format(row.getDate("usestartdate")) + ".." + day.format(row.getDate("useenddate"))
                    + (row.getDate("crossenddate") == null ? ""
                    : " part " + day.format(row.getDate("crossstartdate")) + ".." + day.format(row.getDate("crossenddate")));
            // stripTrailingZeros makes 6.00 and 6 the same value, so map lookups and printed texts
            // ignore scale.
            map.put(key, row.getBigDecimal("attitemvalue").stripTrailingZeros());
        }
        return map;
    }

    /** The entries "key = value" of the map that hold one of the texts. */
    static List<String> with(Map<String, BigDecimal> details, String... texts) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : details.entrySet()) {
            String entry = e.getKey() + " = " + e.getValue().toPlainString();
            for (String text : texts) {
                // The break adds each entry once, even when several texts match it.
                if (entry.contains(text)) {
                    list.add(entry);
                    break;
                }
            }
        }
        return list;
    }

    /** The task detail row of the file bo under the sub-task. */
    static DynamicObject taskDetail(long subTaskId, long attFileBoId) {
        // Taking [0] assumes the sub-task has a detail row for the file bo.
        return BusinessDataServiceHelper.load(QT + "taskdetail", "id", new QFilter[]{new QFilter("subtaskid", "=", subTaskId),
                new QFilter("attfileboid", "=", attFileBoId)})[0];
    }

    static String subTaskStatus(long subTaskId) {
        return BusinessDataServiceHelper.loadSingle(subTaskId, QT + "subtask").getString("subtaskstatus");
    }
}
