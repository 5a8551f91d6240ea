package kd.wtc.wtes.business.quota.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * The quota rules the quota calculation rests on, each run by the engine through the quota plan's own evaluators (QTStandardDurationEvaluator,
 * QTDurationDeductionEvaluator with the bills worked out by the bill accounting, QTOverdraftDurationEvaluator / QTOverdraftLimitEvaluator,
 * QTCarryOverEvaluator) on the rows of {@link QuotaFixture} with one setting changed.
 */
class QuotaRulesTest {

    /** A condition on a value of the person: a generation line's years of service, or a qualification's variable. */
    private static String condition(String param, String operator, int value) {
        // One condition line; conditionExpression names lines by their index, so "1" evaluates
        // just this one line. The value is stored as text.
        JSONObject line = new JSONObject();
        line.put("index", 1);
        line.put("param", param);
        line.put("operators", operator);
        line.put("value", String.valueOf(value));
        JSONObject condition = new JSONObject();
        condition.put("conditionList", Collections.singletonList(line));
        condition.put("conditionExpression", "1");
        return condition.toJSONString();
    }

    @Test
    void generationTakesTheLineWhoseConditionHoldsAndSplitsThePeriodWhenItChanges() {
        // 4 days below 3 years of service, 6 from 3 years: 1001 (2020) gets 6, 1002 (2024) gets 4
        Map<String, BigDecimal> details = QuotaFixture.run(QuotaFixture.rows());
        // Only LB-000 rows are kept, so each file shows one generated quota for the March-April
        // period, taken from the line its service length matches.
        assertEquals(Arrays.asList("2100 #3 LB-000 03-01..04-30 = 6", "2200 #3 LB-000 03-01..04-30 = 4"),
                QuotaFixture.with(details, "LB-000"));

        // 1001 reaches 3 years on 2025-03-16; split by days: 4 x 15/31 and 6 x 16/31, the bills then overdraw 0.030242
        JSONObject rows = QuotaFixture.rows();
        // A start date of 2022-03-16 puts the three-year mark on 2025-03-16, inside March, so the
        // matching generation line changes mid-period.
        QuotaFixture.row(rows, "hrpi_employee", "id", 3301).put("startdate", "2022-03-16");
        QuotaFixture.row(rows, "wtp_qtgenconfig").put("gencondition", true);
        QuotaFixture.row(rows, "wtp_qtgenconfig").put("conditionconvert", "B");
        details = QuotaFixture.run(rows);
        // 4 x 15/31 = 1.935484 and 6 x 16/31 = 3.096774, together 5.032258. 1001's audited bills
        // of 5.0625 exceed that by 0.030242, which shows up as LB-006 on the first part.
        assertEquals(Arrays.asList("2100 #3 LB-000 03-01..04-30 part 03-01..03-15 = 1.935484",
                "2100 #3 LB-000 03-01..04-30 part 03-16..03-31 = 3.096774"), QuotaFixture.with(details, "2100 #3 LB-000"));
        assertEquals(Arrays.asList("2100 #3 LB-006 03-01..04-30 part 03-01..03-15 = 0.030242"),
                QuotaFixture.with(details, "2100 #3 LB-006"));
    }

    @Test
    void deductionTakesTheAuditedBillsOnlyWhenBillsAreWorkedOutInTheRun() {
        // no real-time bill feedback (task parameter wtte_qttiesyn absent): no bill is worked out, nothing is used
        JSONObject rows = QuotaFixture.rows();
        // Without this task parameter no bill is worked out in the run, so neither LB-005 nor
        // LB-006 gets a row.
        rows.remove("wtbs_taskpara");
        assertEquals(Collections.emptyList(), QuotaFixture.with(QuotaFixture.run(rows), "LB-005", "LB-006"));

        // bill VA003 (2 days) still in approval: 1001 uses the other 3.0625 days
        rows = QuotaFixture.rows();
        // The 2-day bill VA003 leaves the audited set: 5.0625 - 2 = 3.0625 for 1001. 1002 is
        // unchanged, using 4 and overdrawing 1.
        QuotaFixture.row(rows, "wtabm_vaapply", "id", 5003).put("billstatus", "B");
        assertEquals(Arrays.asList("2100 #3 LB-005 03-01..04-30 = 3.0625", "2200 #3 LB-005 03-01..04-30 = 4",
                "2200 #3 LB-006 03-01..04-30 = 1"), QuotaFixture.with(QuotaFixture.run(rows), "LB-005", "LB-006"));
    }

    @Test
    void overdraftIsFixedOrAShareAndBillsBeyondItFailTheFile() {
        // 25% of the quota: 1.5 days for 1001, 1 day for 1002 who overdraws 1
        JSONObject rows = QuotaFixture.rows();
        // A share of the quota instead of a fixed value: 25% of 6 gives 1.5, 25% of 4 gives 1.
        // 1002's single overdrawn day just fits.
        QuotaFixture.row(rows, "wtp_qtoverdraw").put("overdrawtype", "B");
        QuotaFixture.row(rows, "wtp_qtoverdraw").put("percent", 25);
        assertEquals(Arrays.asList("2100 #3 LB-010 03-01..04-30 = 1.5", "2200 #3 LB-006 03-01..04-30 = 1",
                "2200 #3 LB-010 03-01..04-30 = 1"), QuotaFixture.with(QuotaFixture.run(rows), "LB-006", "LB-010"));

        // half a day of overdraft does not cover 1002's bills: the file fails, 1001 is calculated
        rows = QuotaFixture.rows();
        // The fixed overdraft drops to 0.5, but 1002's bills need 1 day beyond the quota of 4.
        QuotaFixture.row(rows, "wtp_qtoverdraw").put("value", 0.5);
        assertOnlyFile2200Fails(rows, "单据[编码=VA007]");

        // overdraft qualification: below 3 years of service (at the end of the month) half a day at most
        rows = QuotaFixture.rows();
        // The rule reaches the qualification through boid 5700, not the version id 5701.
        JSONObject qualification = JSON.parseObject("{\"id\":5701,\"boid\":5700,\"number\":\"QTQ01\",\"iscurrentversion\":false,"
                + "\"datastatus\":\"1\",\"bsed\":\"2000-01-01\",\"bsled\":\"2999-12-31\",\"qualitytypem\":\"B\","
                + "\"inspectrangm\":\"A\",\"limitmethodm\":\"A\",\"limitquatitym\":0.5}");
        qualification.put("conditionstr", condition("2051030", "<", 3));
        rows.put("wtp_qtqualification", new JSONArray(Collections.<Object>singletonList(qualification)));
        // The first entry of the rule takes the qualification as its overdraft condition.
        QuotaFixture.row(rows, "wtp_qtrule").getJSONArray("entryentity").getJSONObject(0)
                .put("overqc", QuotaFixture.ref("wtp_qtqualification", 5700L));
        assertOnlyFile2200Fails(rows, "无可用额度");
    }

    /**
     * 2100 must still finish with state C and all of its 5.0625 days used. 2200 ends with D and an
     * exinfo naming the cause. A failed file writes no LB-005 row.
     */
    private static void assertOnlyFile2200Fails(JSONObject rows, String message) {
        Map<String, BigDecimal> details = QuotaFixture.run(rows);
        assertEquals("C", QuotaFixture.taskDetail(9101L, 2100L).getString("taskdetailstate"));
        assertEquals("D", QuotaFixture.taskDetail(9101L, 2200L).getString("taskdetailstate"));
        assertTrue(QuotaFixture.taskDetail(9101L, 2200L).getString("exinfo").contains(message));
        assertEquals(Arrays.asList("2100 #3 LB-005 03-01..04-30 = 5.0625"), QuotaFixture.with(details, "LB-005"));
    }

    @Test
    void carryOverTakesAFixedPartOrAShareToTheNextPeriodOrNothing() {
        // 1001 has 0.9375 days left at the end of March: at most 0.5 go on, half of it, or none
        JSONObject rows = QuotaFixture.rows();
        // 1001 has 6 - 5.0625 = 0.9375 left. A cap of 0.5 moves 0.5 to LB-012 and leaves 0.4375 in
        // LB-011.
        QuotaFixture.row(rows, "wtp_qtcarrydown").put("cdvalue", 0.5);
        assertEquals(Arrays.asList("2100 #3 LB-011 03-01..04-30 = 0.4375", "2100 #3 LB-012 03-01..05-30 = 0.5"),
                QuotaFixture.with(QuotaFixture.run(rows), "2100 #3 LB-011", "2100 #3 LB-012"));
        rows = QuotaFixture.rows();
        // Half of 0.9375 is 0.46875, which goes on, and the same amount stays.
        QuotaFixture.row(rows, "wtp_qtcarrydown").put("cdtype", "B");
        QuotaFixture.row(rows, "wtp_qtcarrydown").put("cdpercent", 50);
        assertEquals(Arrays.asList("2100 #3 LB-011 03-01..04-30 = 0.46875", "2100 #3 LB-012 03-01..05-30 = 0.46875"),
                QuotaFixture.with(QuotaFixture.run(rows), "2100 #3 LB-011", "2100 #3 LB-012"));
        rows = QuotaFixture.rows();
        // With mode A nothing is carried over: all 0.9375 stays in LB-011 and no LB-012 row
        // exists.
        QuotaFixture.row(rows, "wtp_qtcarrydown").put("cdmode", "A");
        assertEquals(Arrays.asList("2100 #3 LB-011 03-01..04-30 = 0.9375"),
                QuotaFixture.with(QuotaFixture.run(rows), "2100 #3 LB-011", "2100 #3 LB-012"));

        // March and April without bills: 2 of March's 6 days go to April, usable there until the end of May, then lost
        rows = QuotaFixture.rows();
        rows.remove("wtbs_taskpara");
        QuotaRequestStd request = QuotaFixture.request(9100L, "QT202504");
        // The run is extended to the end of April, so March's carry-over becomes April's LB-001.
        // Unused there, it ends as LB-011.
        request.setEndDate(LocalDate.of(2025, 4, 30));
        assertEquals(Arrays.asList("2100 #3 LB-012 03-01..05-30 = 2", "2100 #4 LB-001 03-01..05-30 = 2",
                "2100 #4 LB-011 03-01..05-30 = 2"), QuotaFixture.with(QuotaFixture.run(rows, request),
                "2100 #3 LB-012", "2100 #4 LB-001 03-01", "2100 #4 LB-011 03-01"));
    }
}
