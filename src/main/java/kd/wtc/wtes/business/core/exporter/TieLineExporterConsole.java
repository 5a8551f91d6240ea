/*
 * Line-level exporter that drops every event it receives: chain completions, alarms and state
 * changes have empty bodies.
 */
package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieState;

@SuppressWarnings("AlibabaAvoidPrintStackTrace")
public class TieLineExporterConsole implements ITieLineExporter {


    @Override
    public void finishOneChain(LocalDate entry) {
    }

    @Override
    public void alarm(TieMsgLevel tieMsgLevel, String msg) {
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        // No per-file dates are tracked, so this gives null rather than an empty map.
        return null;
    }
}
