package kd.wtc.wtes.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.engine.TieFixture;

/** The period summary after a calculation (tie.init.cal.finish.callBackList). */
class AttPeriodSummaryCallbackTest {

    /** The refused person is on the death list: the totals of periods beginning on or after the run's start are cleared. */
    @Test
    void clearsTheTotalsOfTheRefusedPersonFromTheRunStart() {
        TieFixture.load();
        new TieEngineServiceImpl().submitSyncTieRequest(TieFixture.request(9000L, 2100L));

        assertEquals("D", TieFixture.subTaskStatus(9001L));
        // The run starts 2025-03-01, so only the January and February totals of file 2100 remain;
        // the March total, which begins on the run's start, is cleared.
        assertEquals(Arrays.asList("2025-01-01", "2025-02-01"), TieFixture.days("wtctd_atttotalbase", "perperiodbegindate", 2100L));
        assertEquals(0, BusinessDataServiceHelper.load("wtctd_atttotaldetail", "id", new QFilter[]{new QFilter("attmain", "=", 60003L)}).length);
    }
}
