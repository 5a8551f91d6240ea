package kd.wtc.wtes.business.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.example.WtesExample;

/** The attendance calculation as the host submits it. */
class TieEngineServiceImplTest {

    private final TieEngineServiceImpl service = new TieEngineServiceImpl();

    @BeforeEach
    void setUp() {
        TieFixture.load();
    }

    @Test
    void refusesEachPersonAtTheLicenceCheck() {
        // Files 2100 and 2200 (persons 1001 and 1002). Each person is refused, but the sub-task
        // itself still ends "D".
        TieRequestStd request = TieFixture.request(9000L, 2100L, 2200L);
        service.submitSyncTieRequest(request);

        assertEquals("D", TieFixture.subTaskStatus(9001L));
        Map<Long, String> details = TieFixture.details(9001L);
        assertEquals(2, details.size());
        details.values().forEach(d -> assertEquals("D 人员无有效许可。", d));
    }

    /** A request that lists no person: the roster can't be initialised, RosterValidator refuses, the whole run fails. */
    @Test
    void aRefusingParamValidatorFailsTheWholeRun() {
        TieRequestStd request = TieFixture.request(9000L, 2100L, 2200L);
        // The subjects still list both files, so both get a failed detail while the sub-task ends
        // "E".
        request.setAttPersonIds(Collections.emptyList());
        service.submitSyncTieRequest(request);

        assertEquals("E", TieFixture.subTaskStatus(9001L));
        Map<Long, String> details = TieFixture.details(9001L);
        assertEquals(2, details.size());
        details.values().forEach(d -> assertTrue(d.startsWith("D ") && d.contains("缺少必要初始化参数：排班表"), d));
    }

    /** Terminating a submitted run, by its sub-task and by its task: the sub-task ends TERMINATED, its files not calculated. */
    @Test
    void terminateStopsASubmittedRun() throws InterruptedException {
        // Runs twice: the first pass stops the run by sub-task and the second by task. Task ids
        // 9100 and 9110 keep the rows of the passes apart.
        for (int byTask = 0; byTask < 2; byTask++) {
            long taskId = 9100L + 10 * byTask;
            service.submitTieRequest(TieFixture.request(taskId, 2100L));
            // once the run holds its file's concurrency key it is past the range check (a probe of a sub-task without a row claims nothing lasting)
            while (TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TieFixture.TIE, Collections.singletonList(2100L), 1L, 2L).isEmpty()) {
                Thread.sleep(1);
            }
            if (byTask == 0) {
                service.terminateEngineBySubTaskId(taskId, taskId + 1);
            } else {
                service.terminateEnginesByTaskId(taskId);
            }
            // submitTieRequest returns before the run ends, so the run's own end is awaited before
            // its rows are read.
            WtesExample.waitSubTask(TieFixture.TIE, taskId + 1);

            assertEquals("G", TieFixture.subTaskStatus(taskId + 1));
            // Detail state "A" shows the file was never calculated.
            assertTrue(TieFixture.details(taskId + 1).get(2100L).startsWith("A"), TieFixture.details(taskId + 1).toString());
        }
    }
}
