package kd.wtc.wtes.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.engine.TieFixture;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;

/** A run clears the history of files whose attendance stopped (TieAttSubjectBuilder.check). */
class ClearAttHisDataServiceTest {

    @Test
    void clearsAFlaggedFileAndLeavesOutALockedOne() {
        TieFixture.load();
        // Both files go through one run. 2300 carries the stopped flag and 2400 carries a lock.
        new TieEngineServiceImpl().submitSyncTieRequest(TieFixture.request(9000L, 2300L, 2400L));

        // 2300 stopped from 02-01: its records and totals from then on are gone (the calculation alone would clear from 03-01), flag cleared
        assertEquals(Collections.singletonList("2025-01-31"), TieFixture.days("wtdtd_attrecordbase", "owndate", 2300L));
        // The January total starts before the 02-01 cut, so it is kept.
        assertEquals(Collections.singletonList("2025-01-01"), TieFixture.days("wtctd_atttotalbase", "perperiodbegindate", 2300L));
        assertEquals(Boolean.FALSE, AttStateInfoService.getInstance().queryAttStateInfoByBoid(Collections.singletonList(2300L)).get(0).getInfoExc());
        // 2400 is locked to 02-28: left out of the run with its message, still flagged
        Map<Long, String> details = TieFixture.details(9001L);
        // Detail texts are the state letter, a space, then the message.
        assertEquals("D 人员无有效许可。", details.get(2300L));
        // The actual text is the failure message, so a changed lock message shows what was
        // produced.
        assertTrue(details.get(2400L).startsWith("A ") && details.get(2400L).contains("已锁定至2025-02-28"), details.get(2400L));
        // A file left out of the run keeps its flag, to be cleared by a later run.
        assertEquals(Boolean.TRUE, AttStateInfoService.getInstance().queryAttStateInfoByBoid(Arrays.asList(2400L)).get(0).getInfoExc());
    }
}
