package kd.wtc.wtes.example;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillIncrCalcRes;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.bill.BillIncrCalcService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.quota.engine.QuotaEngineServiceImpl;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.storage.countmsg.CountMsgObject;
import kd.wtc.wtes.business.storage.countmsg.CountMsgProducer;
import kd.wtc.wtes.business.wtteinfo.WtteInfoQueryServiceImpl;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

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
            System.out.println("usage: WtesExample <tie|state|countmsg|quota|bill|billincr> <input.json>");
            return;
        }
        // The input file is read whole and decoded as UTF-8.
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        // Rows are stored before any job runs, so every job and the final print see them.
        loadRows(input.getJSONObject("rows"));
        // The "tie" job runs tieReport, which wraps tie with the file states before and after the
        // run.
        if ("tie".equals(args[0])) {
            tieReport(input.getJSONObject("tie"));
        } else if ("state".equals(args[0])) {
            state(input.getJSONObject("state"));
        } else if ("countmsg".equals(args[0])) {
            countMsg(input.getJSONObject("countmsg"));
        } else if ("quota".equals(args[0])) {
            quota(input.getJSONObject("quota"));
        } else if ("bill".equals(args[0])) {
            bill(input.getJSONObject("bill"));
        } else if ("billincr".equals(args[0])) {
            billincr(input.getJSONObject("billincr"));
        } else {
            System.out.println("unknown job: " + args[0]);
            return;
        }
        // Entities listed under "print" are dumped after the job; without the key nothing is
        // printed.
        JSONArray print = input.getJSONArray("print");
        if (print != null) {
            for (Object entity : print) {
                printRows((String) entity);
            }
        }
    }

    /**
     * The attendance calculation: creates the task and sub-task, submits the calculation and prints the sub-task status and the task details.
     */
    static void tie(JSONObject req) throws InterruptedException {
        long taskId = req.getLongValue("taskId");
        long subTaskId = req.getLongValue("subTaskId");
        // The task and sub-task rows must exist, both in status "A", before the request is
        // submitted. The waits and printTask read the sub-task row by this id.
        saveTask(TIE, taskId, subTaskId, req.getString("version"));
        TieRequestStd request = new TieRequestStd();
        request.setTaskId(taskId);
        request.setSubTaskId(subTaskId);
        request.setVersion(req.getString("version"));
        request.setPlanId(req.getLongValue("planId"));
        request.setStartDate(LocalDate.parse(req.getString("startDate")));
        request.setEndDate(LocalDate.parse(req.getString("endDate")));
        List<AttPlainSubject> subjects = subjects(req);
        // These file ids are the concurrency keys waitUntilRunning looks for.
        List<Long> fileBoIds = subjects.stream().map(AttPlainSubject::getAttFileBoid).collect(Collectors.toList());
        request.setAttPlainSubject(subjects);
        request.setAttPersonIds(subjects.stream().map(AttPlainSubject::getAttPersonId).collect(Collectors.toList()));
        // The request is sent with the permission check off.
        request.setCheckAuth(false);
        TieEngineServiceImpl service = new TieEngineServiceImpl();
        String mode = req.getString("mode");
        // "async" submits and waits for the sub-task to finish. "terminate" and "terminateTask"
        // also wait until the run holds its files, then stop either this sub-task or every engine
        // of the task. Any other mode, including a missing one, runs synchronously.
        if ("async".equals(mode) || "terminate".equals(mode) || "terminateTask".equals(mode)) {
            service.submitTieRequest(request);
            if (!"async".equals(mode)) {
                waitUntilRunning(TIE, fileBoIds, subTaskId);
                if ("terminate".equals(mode)) {
                    service.terminateEngineBySubTaskId(taskId, subTaskId);
                } else {
                    service.terminateEnginesByTaskId(taskId);
                }
            }
            waitSubTask(TIE, subTaskId);
        } else {
            service.submitSyncTieRequest(request);
        }
        printTask(TIE, subTaskId);
    }

    /**
     * The attendance calculation with what the history clearing, the period summary and the calculation state do to the
     * request's files: their calculation state, daily records and period totals before and after the run. The clearing
     * empties the files flagged "attendance stopped" at the start of the run (records from the stop date on, period
     * totals beginning on or after it) and leaves out, with its message, a flagged file that is locked; the summary
     * clears the period totals of the refused persons; the state gets "calculated up to" (printTask shows each file's
     * detail: the refused ones with the licence message, the left-out ones with theirs).
     */
    static void tieReport(JSONObject req) throws InterruptedException {
        List<Long> boIds = new ArrayList<>();
        for (Object o : req.getJSONArray("subjects")) {
            boIds.add(((JSONObject) o).getLong("attFileBoId"));
        }
        System.out.println("== before the run");
        printFiles(boIds);
        tie(req);
        System.out.println("== after the run");
        printFiles(boIds);
        // the run ended in SUCCESS, so its count message was published; a refused line leaves no daily record to count
        System.out.println("  count messages of version " + req.getString("version") + ": " + BusinessDataServiceHelper.load(
                "wtte_countmsgrecord", "id", new QFilter[]{new QFilter("countnumber", "=", req.getString("version"))}).length);
    }

    /** Each file's state (calculation state query), its daily records (day and version) and its period totals (period and version). */
    static void printFiles(List<Long> boIds) {
        printState(boIds);
        for (Long boId : boIds) {
            StringBuilder days = new StringBuilder();
            for (DynamicObject r : BusinessDataServiceHelper.load("wtdtd_attrecordbase", "owndate,versionid",
                    new QFilter[]{new QFilter("attfileid", "=", boId)})) {
                days.append(' ').append(day(r.getDate("owndate"))).append('(').append(r.getString("versionid")).append(')');
            }
            StringBuilder totals = new StringBuilder();
            for (DynamicObject r : BusinessDataServiceHelper.load("wtctd_atttotalbase", "perperiodbegindate,perperiodenddate,versionid",
                    new QFilter[]{new QFilter("attfileid", "=", boId)})) {
                totals.append(' ').append(day(r.getDate("perperiodbegindate"))).append("..").append(day(r.getDate("perperiodenddate")))
                        .append('(').append(r.getString("versionid")).append(')');
            }
            System.out.println("  file " + boId + " daily records:" + (days.length() == 0 ? " none" : days));
            System.out.println("  file " + boId + " period totals:" + (totals.length() == 0 ? " none" : totals));
        }
    }

    /** The calculation state of the files the input names. */
    static void state(JSONObject req) {
        List<Long> boIds = new ArrayList<>();
        for (Object id : req.getJSONArray("attFileBoIds")) {
            boIds.add(((Number) id).longValue());
        }
        printState(boIds);
    }

    static void printState(List<Long> boIds) {
        Map<Long, List<AttStateInfoBO>> states = new WtteInfoQueryServiceImpl().queryAttStatusByAttBoId(boIds);
        for (Long boId : boIds) {
            List<AttStateInfoBO> list = states.get(boId);
            // A file missing from the result and a file with an empty list are both reported as
            // never calculated.
            if (list == null || list.isEmpty()) {
                System.out.println("  file " + boId + " state: none (never calculated)");
                continue;
            }
            for (AttStateInfoBO s : list) {
                // A null exception flag prints as "no", the same as false.
                System.out.println("  file " + boId + " state: calculated up to " + day(s.getAccountTo()) + ", locked to "
                        + day(s.getLockTo()) + ", attendance stopped " + (Boolean.TRUE.equals(s.getInfoExc())
                        ? day(s.getExcStartDate()) + ".." + day(s.getExcEndDate()) + " (history to clear)" : "no"));
            }
        }
    }

    /**
     * Count messages: publishes the count message of a finished run, as EngineCallbackExecutor does when a run ends in SUCCESS; the
     * MQ stand-in hands it to CountMsgConsumer (settings "mq.consumers"), whose CountMsgService matches the rules of
     * wtp_countmsgconf with the run's daily records and saves wtte_countmsgrecord rows.
     */
    static void countMsg(JSONObject req) {
        CountMsgObject msg = new CountMsgObject();
        msg.setTaskId(req.getLongValue("taskId"));
        msg.setSubTaskId(req.getLongValue("subTaskId"));
        msg.setVersionId(req.getString("version"));
        msg.setStartDate(WTCDateUtils.toDate(LocalDate.parse(req.getString("startDate"))));
        msg.setEndDate(WTCDateUtils.toDate(LocalDate.parse(req.getString("endDate"))));
        CountMsgProducer.publish(msg);
        // This lists every count record in the store, not only those of this version.
        for (DynamicObject r : BusinessDataServiceHelper.load("wtte_countmsgrecord", "id", new QFilter[0])) {
            System.out.println("  count message " + r.getString("countnumber") + " file " + r.getLong("attfileid") + " person "
                    + r.getLong("attperson") + " " + day(r.getDate("assigndate")) + ": " + r.getString("content"));
        }
    }

    /**
     * A new formatter is created per call because SimpleDateFormat is not thread-safe. It formats
     * in the default time zone, and null prints as "-".
     */
    private static String day(Date date) {
        return date == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static final String QUOTA = "wtte_qttie";

    /**
     * The quota calculation: creates the quota task and sub-task, submits the quota calculation and prints the sub-task status, the task
     * details and the quota detail rows the run saved (wtte_quotadetail).
     */
    static void quota(JSONObject req) throws InterruptedException {
        long taskId = req.getLongValue("taskId");
        long subTaskId = req.getLongValue("subTaskId");
        saveTask(QUOTA, taskId, subTaskId, req.getString("version"));
        QuotaRequestStd request = quotaRequest(req);
        QuotaEngineServiceImpl service = new QuotaEngineServiceImpl();
        String mode = req.getString("mode");
        if ("async".equals(mode) || "terminate".equals(mode) || "terminateTask".equals(mode)) {
            service.submitQuotaRequest(request);
            if (!"async".equals(mode)) {
                // The quota run is watched by the file ids the request carries.
                waitUntilRunning(QUOTA, request.getAttFileBoIds(), subTaskId);
                if ("terminate".equals(mode)) {
                    service.terminateEngineBySubTaskId(taskId, subTaskId);
                } else {
                    service.terminateEnginesByTaskId(taskId);
                }
            }
            waitSubTask(QUOTA, subTaskId);
        } else {
            service.submitSyncQuotaRequest(request);
        }
        printTask(QUOTA, subTaskId);
        printQuotaDetails(request.getVersion());
    }

    /**
     * The quota request of the input's "quota" section.
     */
    static QuotaRequestStd quotaRequest(JSONObject req) {
        QuotaRequestStd request = new QuotaRequestStd();
        request.setTaskId(req.getLongValue("taskId"));
        request.setSubTaskId(req.getLongValue("subTaskId"));
        request.setVersion(req.getString("version"));
        request.setPlanId(req.getLongValue("planId"));
        request.setTiePlanId(req.getLongValue("tiePlanId"));
        request.setAccountMode(req.getString("accountMode"));
        request.setStartDate(LocalDate.parse(req.getString("startDate")));
        request.setEndDate(LocalDate.parse(req.getString("endDate")));
        request.setRegQtTypeIds(longs(req.getJSONArray("regQtTypeIds")));
        request.setDyQtTypeIds(longs(req.getJSONArray("dyQtTypeIds")));
        List<AttPlainSubject> subjects = subjects(req);
        request.setAttPlainSubject(subjects);
        request.setAttPersonIds(subjects.stream().map(AttPlainSubject::getAttPersonId).collect(Collectors.toList()));
        request.setAttFileBoIds(subjects.stream().map(AttPlainSubject::getAttFileBoid).collect(Collectors.toList()));
        // The creation time is taken from the clock at the moment the request is built.
        request.setCreateTime(LocalDateTime.now());
        return request;
    }

    private static List<Long> longs(JSONArray array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (Object o : array) {
                // Elements must be JSON numbers; anything else fails the cast. A missing array
                // gives an empty list.
                list.add(((Number) o).longValue());
            }
        }
        return list;
    }

    /**
     * Prints the quota detail rows of a version, by file, period and type: the type code (LB-000 standard, LB-001 enjoyed,
     * LB-003 usable, LB-005 used, LB-006 overdrawn, LB-009 may overdraw, LB-010 overdraft standard, LB-011 lost at
     * carry-over, LB-012 carried over), the attendance item it is kept in, the use dates and the value.
     */
    static void printQuotaDetails(String version) {
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load("wtte_quotadetail", "id",
                new QFilter[]{new QFilter("version", "=", version)})));
        // Use dates are compared as yyyy-MM-dd text, which sorts in date order. A missing date
        // becomes "-", which sorts before any digit.
        rows.sort(Comparator.comparing((DynamicObject r) -> r.getLong("attfileid")).thenComparing(r -> r.getInt("periodnum"))
                .thenComparing(r -> r.getString("type")).thenComparing(r -> day(r.getDate("usestartdate"))));
        System.out.println("wtte_quotadetail: " + rows.size() + " rows");
        for (DynamicObject row : rows) {
            // One lookup per row; a missing attendance item prints an empty name.
            DynamicObject item = BusinessDataServiceHelper.loadSingle(row.getLong("sourceattitemid"), "wtbd_attitem");
            // stripTrailingZeros plus toPlainString prints 8.000 as "8" and 10.0 as "10", never in
            // the "1E+1" form.
            System.out.println("  file " + row.getLong("attfileid") + " quota type " + row.getLong("qttypeid") + " period "
                    + row.getLong("periodcircleid") + "#" + row.getInt("periodnum") + " " + row.getString("type") + " "
                    + (item == null ? "" : item.getString("name")) + " use " + day(row.getDate("usestartdate")) + ".."
                    + day(row.getDate("useenddate")) + ": " + row.getBigDecimal("attitemvalue").stripTrailingZeros().toPlainString());
        }
    }

    /**
     * Bill accounting: works out each leave bill of "applies" on its own (VaBillCalService.calBillAugmentation), then all bills of the
     * files and range of "batch" at once (calBillDeductionBatch), and prints every bill entry per day with the duration the
     * schedule gives it and the deduction rule it deducts under, and the files that failed. Nothing is saved.
     */
    static void bill(JSONObject req) {
        VaBillCalService service = WTCAppContextHelper.getBean(VaBillCalService.class);
        JSONArray applies = req.getJSONArray("applies");
        for (int i = 0; applies != null && i < applies.size(); i++) {
            BillApply apply = toBillApply(applies.getJSONObject(i));
            System.out.println("bill " + apply.getBillNo() + " (calBillAugmentation):");
            // Each bill gets its own try block, so a failing bill prints its message and the next
            // one still runs. Only RuntimeException is caught.
            try {
                printBills(service.calBillAugmentation(apply));
            } catch (RuntimeException e) {
                System.out.println("  failed: " + e.getMessage());
            }
        }
        JSONObject batch = req.getJSONObject("batch");
        if (batch != null) {
            // The map keeps the input order. A repeated attFileBoId keeps the last person given
            // for it.
            Map<Long, Long> files = new LinkedHashMap<>();
            for (Object o : batch.getJSONArray("subjects")) {
                JSONObject s = (JSONObject) o;
                files.put(s.getLong("attFileBoId"), s.getLong("attPersonId"));
            }
            // The bill ids are passed as a new ArrayList built from the JSON array.
            QuotaCalBatchReq calReq = new QuotaCalBatchReq(new ArrayList<>(batch.getJSONArray("billIds").toJavaList(Long.class)),
                    files, LocalDate.parse(batch.getString("startDate")), LocalDate.parse(batch.getString("endDate")), false);
            calReq.setTiePlanId(batch.getLongValue("planId"));
            System.out.println("batch " + calReq.getStartDate() + ".." + calReq.getEndDate() + " (calBillDeductionBatch):");
            BillCalResult<BillApply> result = service.calBillDeductionBatch(calReq);
            List<BillApply> bills = new ArrayList<>(result.getCalcBillApplies());
            // Sorting by bill number makes the output independent of the order the service
            // returns. A bill without a number makes this sort throw.
            bills.sort(Comparator.comparing(BillApply::getBillNo));
            printBills(bills);
            for (Map.Entry<Long, String> fail : result.getFailAttFileMap().entrySet()) {
                System.out.println("  failed: file " + fail.getKey() + ": " + fail.getValue());
            }
        }
    }

    /** The bill as the host hands it over: bill, person, file, and the entries with leave type, start and end. */
    static BillApply toBillApply(JSONObject json) {
        BillApply apply = new BillApply().setId(json.getLongValue("id")).setBillNo(json.getString("billNo"))
                .setPersonId(json.getLongValue("personId")).setAttFileBoId(json.getLongValue("attFileBoId"));
        for (Object o : json.getJSONArray("entries")) {
            JSONObject e = (JSONObject) o;
            apply.getEntryEntities().add(new BillApplyEntry().setEntryId(e.getLongValue("entryId"))
                    .setVacationType(e.getString("vacationType"))
                    .setStartDate(toDate(e.getString("start"))).setEndDate(toDate(e.getString("end"))));
        }
        return apply;
    }

    /** One line per bill entry (total, deduction rule) and one per day of its split. */
    static void printBills(List<BillApply> bills) {
        // When the list is empty, only this line is printed; the loop below does nothing.
        if (bills.isEmpty()) {
            System.out.println("  no bill entry deducts anything");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (BillApply bill : bills) {
            for (BillApplyEntry entry : bill.getEntryEntities()) {
                // A bill type of 0 prints without a mark; any other type is labelled as another
                // bill found in the range.
                System.out.println("  " + bill.getBillNo() + (bill.getBillType() == 0 ? "" : " (other bill in range)")
                        + " entry " + entry.getEntryId() + " " + day.format(entry.getStartDate()) + ".." + day.format(entry.getEndDate())
                        + ": " + num(entry.getVaTimeDay()) + " day(s) = " + num(entry.getVaTimeHour()) + " h, deducts under rule "
                        + entry.getDeductionRuleId() + (entry.isNonQuota() ? " (not from quota)" : " from quota"));
                // The split list is copied before sorting, so the entry's own list keeps its
                // order.
                List<BillEntryDateSplit> splits = new ArrayList<>(entry.getSplitList());
                splits.sort(Comparator.comparing(BillEntryDateSplit::getDate));
                for (BillEntryDateSplit split : splits) {
                    System.out.println("    " + day.format(split.getDate()) + ": " + num(split.getVaTimeDay()) + " day(s) = "
                            + num(split.getVaTimeHour()) + " h");
                }
            }
        }
    }

    /**
     * A null value prints as "0". Otherwise it is formatted like the detail values, for example
     * 1.50 becomes "1.5".
     */
    private static String num(BigDecimal value) {
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /** The queue of the bill consumer (settings "mq.consumers"); own code names none, so the example chooses this name. */
    static final String BILL_INCR_QUEUE = "wtc_billincrcalc_queue";

    /**
     * The incremental calculation of single leave bills. Each bill of "incrCalc" goes through
     * BillIncrCalcService.incrCalc (lock, audit and log checks, bill accounting, quota use); each bill of "publish" is published
     * to the queue "queue", whose consumer (BillIncrCalcConsumer, bound in the settings "mq.consumers") runs the bill's quota
     * task in deduct mode. Prints each result with the bill's calculation log, the quota task each published bill started,
     * and afterwards the quota lines, the quota use recorded per bill and the quota item values.
     */
    static void billincr(JSONObject req) {
        BillIncrCalcService service = new BillIncrCalcService();
        JSONArray calcs = req.getJSONArray("incrCalc");
        for (int i = 0; calcs != null && i < calcs.size(); i++) {
            BillApply apply = toIncrBillApply(calcs.getJSONObject(i));
            BillIncrCalcRes res = service.incrCalc(apply);
            System.out.println("incrCalc " + apply.getBillNo() + ": " + (res.isSuccess() ? "done" : "refused " + res.getCode()
                    + (res.isRetry() ? " (may retry)" : "")));
            printBillLog(apply.getId());
        }
        JSONArray published = req.getJSONArray("publish");
        if (published != null && !published.isEmpty()) {
            // A missing "queue" falls back to BILL_INCR_QUEUE.
            String queue = req.getString("queue") == null ? BILL_INCR_QUEUE : req.getString("queue");
            // The publisher is closed in the finally block even when publishing throws.
            MessagePublisher publisher = MQFactory.get().createSimplePublisher("wtc", queue);
            try {
                for (int i = 0; i < published.size(); i++) {
                    BillApply apply = toIncrBillApply(published.getJSONObject(i));
                    System.out.println("publish " + apply.getBillNo() + " to " + queue + ":");
                    publisher.publish(apply);
                    // The log and task are read right after publishing, so they show only what the
                    // consumer has stored by then.
                    printBillLog(apply.getId());
                    printBillTask(apply.getBillNo());
                }
            } finally {
                publisher.close();
            }
        }
        printQuota();
    }

    /** The bill as the host hands it over, with its file version and organisation. */
    static BillApply toIncrBillApply(JSONObject json) {
        // The setters return the bill, so the two host-only fields can be chained onto
        // toBillApply's result.
        return toBillApply(json).setAttFileVId(json.getLongValue("attFileVId")).setOrgId(json.getLongValue("orgId"));
    }

    /** The bill's calculation log rows (wtte_billincrcalclog): status (A running, B failed, C done), valid, retries, error. */
    static void printBillLog(long billId) {
        for (DynamicObject log : BusinessDataServiceHelper.load("wtte_billincrcalclog", "id", new QFilter[]{new QFilter("billid", "=", billId)})) {
            System.out.println("  log " + log.getString("billno") + ": status " + log.getString("calcstatus") + ", valid "
                    + log.getString("isvalid") + ", retry " + log.getInt("retrynum")
                    + (log.getString("errcode") == null ? "" : ", " + log.getString("errcode") + " " + log.getString("errdesc")));
        }
    }

    /** The quota task a published bill started (version = bill number): task, result row, sub-task and detail states. */
    static void printBillTask(String billNo) {
        // A published bill's quota task carries the bill number as its version.
        for (DynamicObject task : BusinessDataServiceHelper.load("wtte_qttietask", "id", new QFilter[]{new QFilter("version", "=", billNo)})) {
            JSONObject params = JSON.parseObject(task.getString("params"));
            System.out.println("  quota task " + task.getLong("id") + " (account mode " + params.getString("accountmode") + ", plan "
                    + params.getLong("planId") + ", bill " + params.getLong("computingBillId") + ") status: " + task.getString("taskstatus"));
            // The result row is loaded with the task's own id.
            DynamicObject result = BusinessDataServiceHelper.loadSingle(task.getLong("id"), "wtte_qtdeductcalresult");
            if (result != null) {
                System.out.println("  result row (wtte_qtdeductcalresult): account mode " + result.getString("accountmode") + ", status "
                        + result.getString("taskstatus"));
            }
            for (DynamicObject sub : BusinessDataServiceHelper.load("wtte_qttiesubtask", "id", new QFilter[]{new QFilter("taskid", "=", task.getLong("id"))})) {
                // This indents only the sub-task line; printTask's detail lines keep their own
                // indent.
                System.out.print("  ");
                printTask("wtte_qttie", sub.getLong("id"));
            }
        }
    }

    /** The quota lines (wtp_qtlinedetail), the quota use stored per bill (wtp_qtbilldeal) and the quota item values (wtte_quotadetail). */
    static void printQuota() {
        for (DynamicObject line : BusinessDataServiceHelper.load("wtp_qtlinedetail", "id", new QFilter[0])) {
            System.out.println("quota line " + line.getLong("bid") + " file " + line.getLong("attfileboid") + " type " + line.getLong("qttypeid")
                    + ": usable " + num(line.getBigDecimal("usablevalue")) + ", used " + num(line.getBigDecimal("usedvalue"))
                    + ", may overdraw " + num(line.getBigDecimal("canbeodvalue")) + ", overdrawn " + num(line.getBigDecimal("useodvalue")));
        }
        for (DynamicObject deal : BusinessDataServiceHelper.load("wtp_qtbilldeal", "id", new QFilter[0])) {
            StringBuilder days = new StringBuilder();
            for (Object entry : JSON.parseArray(deal.getString("dealjson"))) {
                for (Object d : ((JSONObject) entry).getJSONArray("detailList")) {
                    JSONObject detail = (JSONObject) d;
                    // The day is printed without the year, so days of different years look alike.
                    days.append(' ').append(new SimpleDateFormat("MM-dd").format(detail.getDate("date"))).append(' ')
                            .append(detail.getString("useType")).append(' ').append(num(detail.getBigDecimal("value")));
                }
            }
            System.out.println("quota use of " + deal.getString("billnumber") + " (file " + deal.getLong("attfileboid") + "):" + days);
        }
        List<DynamicObject> items = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load("wtte_quotadetail", "id", new QFilter[0])));
        // List.sort is stable, so rows with the same file and type keep their load order.
        items.sort(Comparator.comparing((DynamicObject r) -> r.getLong("attfileid")).thenComparing(r -> r.getString("type")));
        for (DynamicObject item : items) {
            System.out.println("quota item file " + item.getLong("attfileid") + " " + item.getString("type") + " (version "
                    + item.getString("version") + "): " + num(item.getBigDecimal("attitemvalue")));
        }
    }

    /**
     * The request's persons and their attendance files ("subjects": [{"attPersonId", "attFileBoId"}]).
     */
    static List<AttPlainSubject> subjects(JSONObject req) {
        List<AttPlainSubject> subjects = new ArrayList<>();
        for (Object o : req.getJSONArray("subjects")) {
            JSONObject s = (JSONObject) o;
            subjects.add(new AttPlainSubject(s.getLong("attPersonId"), s.getLong("attFileBoId")));
        }
        return subjects;
    }

    public static void saveTask(String category, long taskId, long subTaskId, String version) {
        // Entity names are built by appending to the category, so "wtte_tie" gives "wtte_tietask"
        // and "wtte_tiesubtask". printTask and subTask build "taskdetail" and "subtask" names the
        // same way.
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
     * Waits until a submitted run holds its files (the task framework's concurrency keys), as a user stops a running task.
     */
    static void waitUntilRunning(String category, List<Long> fileBoIds, long subTaskId) throws InterruptedException {
        // The loop continues only while no concurrency key of the files is held and the sub-task
        // status is "C". Any other status, including "A" or "B", ends the wait at once. There is
        // no time limit, and each pass sleeps 1 ms.
        while (TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(category, fileBoIds, 0L, 0L).isEmpty()
                && "C".equals(subTask(category, subTaskId).getString("subtaskstatus"))) {
            Thread.sleep(1);
        }
    }

    /**
     * Waits until the sub-task leaves its new, dispatched and running states.
     */
    public static void waitSubTask(String category, long subTaskId) throws InterruptedException {
        // This allows at most 600 polls 100 ms apart, about 60 seconds. When they run out, the
        // method returns without an error and the caller prints whatever status the sub-task has
        // then.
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

    public static void printTask(String category, long subTaskId) {
        System.out.println("sub-task " + subTaskId + " status: " + subTask(category, subTaskId).getString("subtaskstatus"));
        for (DynamicObject detail : BusinessDataServiceHelper.load(category + "taskdetail", "id",
                new QFilter[]{new QFilter("subtaskid", "=", subTaskId)})) {
            // Detail rows without exception info print only the file and state.
            String exInfo = detail.getString("exinfo");
            System.out.println("  file " + detail.getLong("attfileboid") + ": " + detail.getString("taskdetailstate")
                    + (exInfo == null ? "" : " " + exInfo));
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
            // Each entity's value must be a JSON array; anything else fails this cast.
            JSONArray list = (JSONArray) entity.getValue();
            DynamicObject[] objects = new DynamicObject[list.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = toRow(BusinessDataServiceHelper.newDynamicObject(entity.getKey()), list.getJSONObject(i));
            }
            // There is one save per entity. Entities are saved in the JSONObject's key-iteration
            // order.
            SaveServiceHelper.save(objects);
        }
    }

    private static DynamicObject toRow(DynamicObject row, JSONObject json) {
        for (Map.Entry<String, Object> field : json.entrySet()) {
            Object value = field.getValue();
            // "$entity" only names the entity of a reference row; it is not a property to set.
            if ("$entity".equals(field.getKey())) {
                continue;
            }
            // An array counts as an entry collection only when its first element is an object.
            // Empty arrays and arrays of plain values fall through to toValue and are set as they
            // are.
            if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(field.getKey());
                for (Object entry : (JSONArray) value) {
                    toRow(entries.addNew(), (JSONObject) entry);
                }
            } else if (value instanceof JSONObject) {
                JSONObject ref = (JSONObject) value;
                String entity = ref.getString("$entity");
                // A nested object without "$entity" becomes a bare DynamicObject not tied to any
                // entity.
                row.set(field.getKey(), toRow(entity == null ? new DynamicObject() : BusinessDataServiceHelper.newDynamicObject(entity), ref));
            } else {
                row.set(field.getKey(), toValue(value));
            }
        }
        return row;
    }

    private static Object toValue(Object value) {
        if (value instanceof Integer) {
            // JSON integers small enough for int are widened to Long, so every JSON integer ends
            // up stored as a Long.
            return ((Integer) value).longValue();
        }
        if (value instanceof String) {
            String text = (String) value;
            // Only texts of exactly the form yyyy-MM-dd, optionally followed by a space and
            // HH:mm:ss, become dates. Any other date form stays a string.
            if (text.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                return toDate(text);
            }
        }
        return value;
    }

    private static Date toDate(String text) {
        try {
            // More than 10 characters selects the time pattern. SimpleDateFormat is lenient by
            // default, so an out-of-range month or day rolls over instead of failing. A null text
            // throws at length().
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // The message is the offending text, so the bad input shows in the stack trace.
            throw new IllegalArgumentException(text, e);
        }
    }
}
