package kd.wtc.wtes.business.storage.countmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.engine.TieFixture;

/** Count messages, published as EngineCallbackExecutor does and delivered to CountMsgConsumer ("mq.consumers"). */
class CountMsgServiceTest {

    @Test
    void countsTheMatchedDaysOfAFinishedRunAndNothingForARefusedOne() {
        TieFixture.load();
        // the earlier run V0306 of file 2100: the rule (org 100, late item 8002) matches its late days only
        CountMsgObject msg = new CountMsgObject();
        msg.setTaskId(8001L);
        msg.setSubTaskId(8002L);
        msg.setVersionId("V0306");
        msg.setStartDate(WTCDateUtils.toDate(LocalDate.parse("2025-01-01")));
        // The range ends on 03-05, the day file 2100 was calculated to before any run here.
        msg.setEndDate(WTCDateUtils.toDate(LocalDate.parse("2025-03-05")));
        CountMsgProducer.publish(msg);
        // Only the two late days match the rule. Other days in the range give no record.
        assertEquals(Arrays.asList("2025-02-03 2100 late", "2025-03-04 2100 late"), messages());

        // a run whose every line is refused ends in SUCCESS and publishes, but it has no daily records to count
        new TieEngineServiceImpl().submitSyncTieRequest(TieFixture.request(9000L, 2100L));
        assertEquals("D", TieFixture.subTaskStatus(9001L));
        // Still two: the second publish added nothing.
        assertEquals(2, messages().size());
    }

    private static List<String> messages() {
        List<String> res = new ArrayList<>();
        for (DynamicObject r : BusinessDataServiceHelper.load("wtte_countmsgrecord", "id", new QFilter[0])) {
            // Formatted in the default time zone, as the fixture's dates were stored.
            res.add(new SimpleDateFormat("yyyy-MM-dd").format(r.getDate("assigndate")) + " " + r.getLong("attfileid") + " " + r.getString("content"));
        }
        // Load order is not fixed. yyyy-MM-dd text sorts in date order, with the day first in each
        // entry.
        res.sort(null);
        return res;
    }
}
