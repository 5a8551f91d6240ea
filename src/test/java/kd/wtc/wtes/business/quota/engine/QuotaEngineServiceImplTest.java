package kd.wtc.wtes.business.quota.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * The quota calculation as the host calls it: QuotaEngineServiceImpl on the sub-task of a quota task ("wtte_qttie").
 */
class QuotaEngineServiceImplTest {

    @Test
    void calculatesTheQuotaOfTheSubTaskAndSavesItsDetails() {
        // Version QTJ6 sets this run's detail rows apart from other runs'.
        QuotaRequestStd request = QuotaFixture.request(9100L, "QTJ6");
        // The request is built first because load saves the task rows under its task, sub-task and
        // version.
        QuotaFixture.load(QuotaFixture.rows(), request);

        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request);

        assertEquals("D", QuotaFixture.subTaskStatus(9101L));
        assertEquals("C", QuotaFixture.taskDetail(9101L, 2100L).getString("taskdetailstate"));
        assertEquals("C", QuotaFixture.taskDetail(9101L, 2200L).getString("taskdetailstate"));
        Map<String, BigDecimal> details = QuotaFixture.details("QTJ6");
        // 1001: 6 days, the bills take 5.0625, 0.9375 go to April; 1002: 4 days, the bills take 5: 1 day overdrawn
        assertEquals(Arrays.asList("2100 #3 LB-000 03-01..04-30 = 6", "2100 #3 LB-003 03-01..04-30 = 0",
                "2100 #3 LB-005 03-01..04-30 = 5.0625", "2100 #3 LB-010 03-01..04-30 = 1", "2100 #3 LB-011 03-01..04-30 = 0",
                "2100 #3 LB-012 03-01..05-30 = 0.9375", "2200 #3 LB-000 03-01..04-30 = 4", "2200 #3 LB-003 03-01..04-30 = 0",
                "2200 #3 LB-005 03-01..04-30 = 4", "2200 #3 LB-006 03-01..04-30 = 1", "2200 #3 LB-010 03-01..04-30 = 1",
                "2200 #3 LB-011 03-01..04-30 = 0", "2200 #3 LB-012 03-01..05-30 = 0"),
                QuotaFixture.with(details, "LB-000", "LB-003", "LB-005", "LB-006", "LB-010", "LB-011", "LB-012"));
    }

    @Test
    void aFileWithoutQuotaPlanFailsItsTaskDetailOnly() {
        JSONObject rows = QuotaFixture.rows();
        // Without schedule row 2214, file 2200 has no quota plan. Only that file's detail fails;
        // the sub-task still ends "D" and file 2100 keeps its 6 days.
        rows.getJSONArray("wtp_attfileschedule").remove(QuotaFixture.row(rows, "wtp_attfileschedule", "id", 2214));
        QuotaRequestStd request = QuotaFixture.request(9200L, "QTJ6NOPLAN");
        QuotaFixture.load(rows, request);

        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request);

        assertEquals("D", QuotaFixture.subTaskStatus(9201L));
        assertEquals("C", QuotaFixture.taskDetail(9201L, 2100L).getString("taskdetailstate"));
        assertEquals("D", QuotaFixture.taskDetail(9201L, 2200L).getString("taskdetailstate"));
        assertTrue(QuotaFixture.taskDetail(9201L, 2200L).getString("exinfo").contains("未配置“定额方案”"));
        assertEquals("6", QuotaFixture.details("QTJ6NOPLAN").get("2100 #3 LB-000 03-01..04-30").toPlainString());
        // The failed file gets no quota detail row at all.
        assertTrue(QuotaFixture.with(QuotaFixture.details("QTJ6NOPLAN"), "2200 ").isEmpty());
    }
}
