package kd.wtc.wtes.business.wtteinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.engine.TieFixture;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/** The calculation state of attendance files, and what WtteInfoUpdateCallback sets after a run. */
class WtteInfoQueryServiceImplTest {

    @Test
    void showsTheCalculatedUpToDateTheRunSet() {
        TieFixture.load();
        List<Long> files = Arrays.asList(2100L, 2200L);
        Map<Long, List<AttStateInfoBO>> before = new WtteInfoQueryServiceImpl().queryAttStatusByAttBoId(files);
        // 2100's state comes from an earlier run that calculated up to 03-05.
        assertEquals("2025-03-05", WTCDateUtils.date2Str(before.get(2100L).get(0).getAccountTo(), "yyyy-MM-dd"));
        // A file never calculated has no state entry at all.
        assertFalse(before.containsKey(2200L));

        new TieEngineServiceImpl().submitSyncTieRequest(TieFixture.request(9000L, 2100L, 2200L));

        Map<Long, List<AttStateInfoBO>> after = new WtteInfoQueryServiceImpl().queryAttStatusByAttBoId(files);
        // refused from 03-01 on: calculated up to the day before; a file starting on the refused day has calculated nothing
        assertEquals("2025-02-28", WTCDateUtils.date2Str(after.get(2100L).get(0).getAccountTo(), "yyyy-MM-dd"));
        // The run creates exactly one state row for 2200. Its accountTo stays null because the
        // refused day is its first.
        assertEquals(1, after.get(2200L).size());
        assertNull(after.get(2200L).get(0).getAccountTo());
    }
}
