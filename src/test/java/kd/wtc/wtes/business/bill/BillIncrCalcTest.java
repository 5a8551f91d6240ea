package kd.wtc.wtes.business.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.model.bill.BillIncrCalcRes;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.example.WtesExample;

/**
 * Incremental bill calculation. Rows: the bill accounting test's bill-rows.json (person 1001, file bo 2100 / version 2101, 8-hour weekday
 * shifts of 1-16 March 2025, leave type 6001 deducted under rule 7401) and billincr-rows.json (the file attends, rule 7401
 * takes quota type 6101, the default deduct plan 5010 with the deduction steps, and the March quota line 931000 of file
 * 2100: 3 days usable, with its usable / used item rows). The tests add the leave bills they calculate.
 */
class BillIncrCalcTest {

    private static final String QUEUE = "wtc_billincrcalc_queue";

    @BeforeEach
    void load() {
        EntityStore.get().clear();
        WtesExample.loadRows(rows("/kd/wtc/wtes/business/billcal/va/bill-rows.json"));
        WtesExample.loadRows(rows("billincr-rows.json"));
    }

    @Test
    void incrCalcAccountsTheBillAndTakesItsQuota() {
        saveBill(5001, "C", "2025-03-04", "2025-03-04");

        BillIncrCalcRes res = new BillIncrCalcService().incrCalc(apply(5001, "2025-03-04", "2025-03-04"));

        assertTrue(res.isSuccess());
        assertEquals("[C 1 null]", logs(5001));
        assertEquals("usable 2 used 1", line());
        assertEquals("{QT202503 LB-003=2, QT202503 LB-005=1}", items().toString());
    }

    @Test
    void theConsumerOfTheQueueRunsTheBillsQuotaTaskInDeductMode() {
        saveBill(5003, "C", "2025-03-07", "2025-03-10");

        publish(apply(5003, "2025-03-07", "2025-03-10"));

        assertEquals("[C 1 null]", logs(5003));
        DynamicObject task = BusinessDataServiceHelper.load("wtte_qttietask", "id", new QFilter[]{new QFilter("version", "=", "VA5003")})[0];
        assertEquals("C", task.getString("taskstatus"));
        DynamicObject result = BusinessDataServiceHelper.loadSingle(task.getLong("id"), "wtte_qtdeductcalresult");
        assertEquals("B 5003 5010 C", result.getString("accountmode") + " " + result.getLong("computingbillid") + " "
                + result.getLong("planid") + " " + result.getString("taskstatus"));
        DynamicObject detail = BusinessDataServiceHelper.load("wtte_qttietaskdetail", "id",
                new QFilter[]{new QFilter("taskid", "=", task.getLong("id"))})[0];
        assertEquals("2100 C", detail.getLong("attfileboid") + " " + detail.getString("taskdetailstate"));
        assertEquals("usable 1 used 2", line());
        assertEquals("{VA5003 LB-003=1, VA5003 LB-005=2}", items().toString());
    }

    /** A bill whose earlier calculation is still logged as running: that log fails and the new run keeps its own log. */
    @Test
    void theConsumerFailsAStaleRunningLogAndLogsItsOwnRun() {
        saveBill(5007, "C", "2025-03-07", "2025-03-07");
        new BillIncrCalcService().saveValidLog(5007, "VA5007", LocalDateTime.now(), null, null, "A", 2100, 2101, 0);

        publish(apply(5007, "2025-03-07", "2025-03-07"));

        assertEquals("[B 1 null, C 1 null]", logs(5007));
        assertEquals("usable 2 used 1", line());
    }

    /** Four days on a line of three: the quota task fails the file and the log keeps the reason; nothing is taken. */
    @Test
    void theConsumerLogsABillTheQuotaCannotCover() {
        saveBill(5004, "C", "2025-03-10", "2025-03-13");

        publish(apply(5004, "2025-03-10", "2025-03-13"));

        String log = logs(5004);
        assertTrue(log.startsWith("[B 1 biz ") && log.contains("单据[编码=VA5004]所申请的日期[2025-03-13]无可用额度。"), log);
        assertEquals("usable 3 used 0", line());
    }

    /** A bill not yet audited, and a bill whose calculation is still running, are refused and leave the quota alone. */
    @Test
    void incrCalcRefusesUnauditedBillsAndBillsInCalculation() {
        saveBill(5005, "B", "2025-03-05", "2025-03-05");
        BillIncrCalcRes res = new BillIncrCalcService().incrCalc(apply(5005, "2025-03-05", "2025-03-05"));
        assertEquals("UNAUDITED", res.getCode());
        assertTrue(res.isRetry());
        assertEquals("[B 0 UNAUDITED 单据未审核通过。]", logs(5005));

        saveBill(5006, "C", "2025-03-06", "2025-03-06");
        new BillIncrCalcService().saveValidLog(5006, "VA5006", LocalDateTime.now(), null, null, "A", 2100, 2101, 0);
        res = new BillIncrCalcService().incrCalc(apply(5006, "2025-03-06", "2025-03-06"));
        assertFalse(res.isSuccess());
        assertEquals("IN_CALC", res.getCode());
        assertEquals("[A 1 null, B 0 IN_CALC 单据正在试算中。]", logs(5006));

        assertEquals("usable 3 used 0", line());
        assertEquals(0, BusinessDataServiceHelper.load("wtp_qtbilldeal", "id", new QFilter[0]).length);
    }

    private static JSONObject rows(String resource) {
        try (InputStream in = BillIncrCalcTest.class.getResourceAsStream(resource)) {
            return JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes the bill to the queue the settings bind to BillIncrCalcConsumer. */
    private static void publish(BillApply apply) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("wtc", QUEUE);
        publisher.publish(apply);
        publisher.close();
    }

    /** Saves a leave bill (status "C" audited, "B" waiting) of person 1001, whole days of leave type 6001. */
    private static void saveBill(long billId, String status, String start, String end) {
        WtesExample.loadRows(JSON.parseObject("{\"wtabm_vaapply\": [{\"id\": " + billId + ", \"billno\": \"VA" + billId
                + "\", \"billstatus\": \"" + status + "\", \"isnotleave\": \"0\", \"parentid\": 0,"
                + " \"personid\": {\"$entity\": \"hrpi_person\", \"id\": 1001}, \"attfile\": {\"id\": 2100},"
                + " \"attfilebasef7\": {\"$entity\": \"wtp_attfilebase\", \"id\": 2101},"
                + " \"entryentity\": [{\"id\": " + (billId * 10 + 1) + ", \"entryvacationtype\": {\"id\": 6001},"
                + " \"entrystartdate\": \"" + start + "\", \"entryenddate\": \"" + end + "\", \"owndate\": \"" + start + "\","
                + " \"entrystartmethod\": \"0\", \"entryendmethod\": \"1\", \"entryunit\": \"A\"}]}]}"));
    }

    private static BillApply apply(long billId, String start, String end) {
        BillApply apply = new BillApply().setId(billId).setBillNo("VA" + billId).setPersonId(1001L).setAttFileBoId(2100L)
                .setAttFileVId(2101L);
        apply.getEntryEntities().add(new BillApplyEntry().setEntryId(billId * 10 + 1).setVacationType("6001")
                .setStartDate(WTCDateUtils.toDate(LocalDate.parse(start))).setEndDate(WTCDateUtils.toDate(LocalDate.parse(end))));
        return apply;
    }

    /** The bill's log rows in saving order: status, validity, error code and text. */
    private static String logs(long billId) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject log : BusinessDataServiceHelper.load("wtte_billincrcalclog", "id",
                new QFilter[]{new QFilter("billid", "=", billId)})) {
            text.append(text.length() == 0 ? "" : ", ").append(log.getString("calcstatus")).append(' ').append(log.getString("isvalid"))
                    .append(' ').append(log.getString("errcode")).append(log.getString("errdesc") == null ? "" : " " + log.getString("errdesc"));
        }
        return "[" + text + "]";
    }

    private static String line() {
        DynamicObject line = BusinessDataServiceHelper.load("wtp_qtlinedetail", "id", new QFilter[]{new QFilter("bid", "=", 931000L)})[0];
        return "usable " + line.getBigDecimal("usablevalue").stripTrailingZeros().toPlainString() + " used "
                + line.getBigDecimal("usedvalue").stripTrailingZeros().toPlainString();
    }

    /** The quota item values of line 931000: version and type -> value. */
    private static Map<String, String> items() {
        Map<String, String> items = new TreeMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("wtte_quotadetail", "id", new QFilter[]{new QFilter("bid", "=", 931000L)})) {
            items.put(row.getString("version") + " " + row.getString("type"), row.getBigDecimal("attitemvalue").stripTrailingZeros().toPlainString());
        }
        return items;
    }
}
