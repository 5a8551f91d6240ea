package kd.wtc.wtes.business.billcal.va;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import kd.bos.orm.datastore.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DeleteServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.example.WtesExample;

/**
 * Bill accounting. bill-rows.json: person 1001 with attendance file bo 2100 (no punching), shift 09:00-12:00 and
 * 13:00-18:00 (8 h, middle point 12:30) on weekdays and a rest shift on weekends of March 2025, the preset account plan with
 * a time-affiliation phase and a leave phase, and a leave rule for leave type 6001 (shift-based, counted on non-rest shifts,
 * deducted under rule 7401 from quota). The tests add the leave bills (wtabm_vaapply) they work out.
 */
class VaBillCalServiceTest {

    /** Entry start/end methods: from the shift start / up to the middle point, from the middle point / to the shift end. */
    private static final String UP = "0";
    private static final String DOWN = "1";

    @BeforeEach
    void load() {
        // The store is emptied so that each test starts from bill-rows.json alone.
        EntityStore.get().clear();
        WtesExample.loadRows(rows());
    }

    private static JSONObject rows() {
        try (InputStream in = VaBillCalServiceTest.class.getResourceAsStream("bill-rows.json")) {
            return JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void calBillAugmentationWorksOutALeaveBillFromTheSchedule() {
        // 4 March 2025 is a Tuesday; from the shift start to the shift end is one whole day: 1 d,
        // 8 h.
        saveBill(5001, "2025-03-04", UP, "2025-03-04", DOWN);

        List<BillApply> bills = service().calBillAugmentation(apply(5001, "2025-03-04", "2025-03-04"));

        assertEquals(1, bills.size());
        assertEquals(0, bills.get(0).getBillType());
        BillApplyEntry entry = bills.get(0).getEntryEntities().get(0);
        // 50011 = 5001 * 10 + 1, the entry id that saveBill gave the saved bill.
        assertEquals(50011L, entry.getEntryId());
        // apply() carries no leave type or rule; the rule 7401 comes from the saved bill's leave
        // type 6001 and its leave rule.
        assertEquals(7401L, entry.getDeductionRuleId());
        assertFalse(entry.isNonQuota());
        assertEquals("{2025-03-04=1 d 8 h}", splits(entry).toString());
        assertEquals("1 d 8 h", duration(entry.getVaTimeDay(), entry.getVaTimeHour()));
    }

    /** Half days end or start at the shift's middle point; rest days count nothing; a bill over two days splits per day. */
    @Test
    void durationsFollowTheShiftOfEachDay() {
        // From the shift start up to the middle point counts half the day: 0.5 d, 4 h.
        saveBill(5002, "2025-03-05", UP, "2025-03-05", UP);
        // 7 March is a Friday and 10 March a Monday; the weekend falls on rest shifts, gets no
        // split, and the bill totals 2 d 16 h.
        saveBill(5003, "2025-03-07", UP, "2025-03-10", DOWN);
        // Two halves, from the middle of the 11th to the middle of the 12th, add up to one day:
        // 0.5 + 0.5 = 1 d, 4 + 4 = 8 h.
        saveBill(5004, "2025-03-11", DOWN, "2025-03-12", UP);

        BillCalResult<BillApply> result = service().calBillDeductionBatch(batch(5002, 5003, 5004));

        // An empty fail map means every file's bills were worked out.
        assertTrue(result.getFailAttFileMap().isEmpty());
        Map<Long, String> byBill = new TreeMap<>();
        for (BillApply bill : result.getCalcBillApplies()) {
            BillApplyEntry entry = bill.getEntryEntities().get(0);
            byBill.put(bill.getId(), splits(entry) + " = " + duration(entry.getVaTimeDay(), entry.getVaTimeHour()));
        }
        assertEquals("{5002={2025-03-05=0.5 d 4 h} = 0.5 d 4 h, "
                + "5003={2025-03-07=1 d 8 h, 2025-03-10=1 d 8 h} = 2 d 16 h, "
                + "5004={2025-03-11=0.5 d 4 h, 2025-03-12=0.5 d 4 h} = 1 d 8 h}", byBill.toString());
    }

    /** A leave type outside the quota is worked out but deducts nothing; a day without roster fails the file. */
    @Test
    void billsThatDeductNothingOrCannotBeWorkedOut() {
        // The rows loaded before each test are cleared so that the changed leave rule replaces the
        // original instead of sitting beside it.
        EntityStore.get().clear();
        JSONObject rows = rows();
        // isquota is turned off on the rule's first entry, the one of leave type 6001, before
        // anything is loaded.
        rows.getJSONArray("wtp_varule").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).put("isquota", false);
        WtesExample.loadRows(rows);
        saveBill(5005, "2025-03-06", UP, "2025-03-06", DOWN);

        // Augmentation drops a non-quota bill altogether, while the batch still works it out, with
        // rule 0 and its daily splits.
        assertEquals(Collections.emptyList(), service().calBillAugmentation(apply(5005, "2025-03-06", "2025-03-06")));
        BillApplyEntry entry = service().calBillDeductionBatch(batch(5005)).getCalcBillApplies().get(0).getEntryEntities().get(0);
        assertTrue(entry.isNonQuota());
        assertEquals(0L, entry.getDeductionRuleId());
        assertEquals("{2025-03-06=1 d 8 h}", splits(entry).toString());

        // Only the roster of 5 March, the day before the bill, is deleted, and that alone is
        // enough to fail file 2100.
        DeleteServiceHelper.delete("wts_roster", new QFilter[]{new QFilter("rosterdate", "=", WTCDateUtils.toDate(LocalDate.of(2025, 3, 5)))});
        BillCalResult<BillApply> result = service().calBillDeductionBatch(batch(5005));
        assertEquals(Collections.emptyList(), result.getCalcBillApplies());
        // The batch reports the failure per file bo and returns no bill; augmentation throws the
        // same message instead.
        assertEquals("{2100=2025-03-05无排班信息。}", result.getFailAttFileMap().toString());
        WtesBizException e = assertThrows(WtesBizException.class,
                () -> service().calBillAugmentation(apply(5005, "2025-03-06", "2025-03-06")));
        assertEquals("2025-03-05无排班信息。", e.getMessage());
    }

    private static VaBillCalService service() {
        return WTCAppContextHelper.getBean(VaBillCalService.class);
    }

    /** Saves an approved leave bill of person 1001 with one entry (id billId * 10 + 1) of leave type 6001. */
    private static void saveBill(long billId, String start, String startMethod, String end, String endMethod) {
        WtesExample.loadRows(JSON.parseObject("{\"wtabm_vaapply\": [{\"id\": " + billId + ", \"billno\": \"VA" + billId
                + "\", \"billstatus\": \"C\", \"isnotleave\": \"0\", \"parentid\": 0,"
                + " \"personid\": {\"$entity\": \"hrpi_person\", \"id\": 1001}, \"attfile\": {\"id\": 2100},"
                + " \"attfilebasef7\": {\"$entity\": \"wtp_attfilebase\", \"id\": 2101},"
                + " \"entryentity\": [{\"id\": " + (billId * 10 + 1) + ", \"entryvacationtype\": {\"id\": 6001},"
                + " \"entrystartdate\": \"" + start + "\", \"entryenddate\": \"" + end + "\", \"owndate\": \"" + start + "\","
                + " \"entrystartmethod\": \"" + startMethod + "\", \"entryendmethod\": \"" + endMethod + "\", \"entryunit\": \"A\"}]}]}"));
    }

    /**
     * No file version and no leave type: the service has to find them from the saved bill.
     */
    private static BillApply apply(long billId, String start, String end) {
        BillApply apply = new BillApply().setId(billId).setBillNo("VA" + billId).setPersonId(1001L).setAttFileBoId(2100L);
        apply.getEntryEntities().add(new BillApplyEntry().setEntryId(billId * 10 + 1)
                .setStartDate(WTCDateUtils.toDate(LocalDate.parse(start))).setEndDate(WTCDateUtils.toDate(LocalDate.parse(end))));
        return apply;
    }

    private static QuotaCalBatchReq batch(long... billIds) {
        // Maps file bo 2100 to person 1001, the only file in bill-rows.json.
        Map<Long, Long> persons = new TreeMap<>();
        persons.put(2100L, 1001L);
        List<Long> ids = new ArrayList<>();
        for (long id : billIds) {
            ids.add(id);
        }
        return new QuotaCalBatchReq(ids, persons, LocalDate.of(2025, 3, 1),
                LocalDate.of(2025, 3, 31), false);
    }

    private static Map<String, String> splits(BillApplyEntry entry) {
        // A yyyy-MM-dd key sorts chronologically in the TreeMap. SimpleDateFormat is made per call
        // since it isn't thread-safe.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, String> result = new TreeMap<>();
        for (BillEntryDateSplit split : entry.getSplitList()) {
            result.put(day.format(split.getDate()), duration(split.getVaTimeDay(), split.getVaTimeHour()));
        }
        return result;
    }

    private static String duration(BigDecimal days, BigDecimal hours) {
        // Prints 0.50 as "0.5" and 8.00 as "8", so the expected texts don't depend on scale.
        return days.stripTrailingZeros().toPlainString() + " d " + hours.stripTrailingZeros().toPlainString() + " h";
    }
}
