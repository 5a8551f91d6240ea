/*
 * Records one pipeline line's progress in a single TieLineState and saves it through the data
 * package. Nothing is saved until the line reaches SUCCESS, ERROR or TERMINATED. Each alarm
 * overwrites the message and level. finishOneChain counts finished chains and moves the tie-to
 * date forward.
 */
package kd.wtc.wtes.business.exporter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieLineState;

public class TieLineExporterImpl implements ITieLineExporter {

    private final TieLineState tieLineState;

    private final ITieLineStateDataPackage iTieLineStateDataPackage;

    public TieLineExporterImpl(TieLineState tieLineState, ITieLineStateDataPackage lineStateDataPackage) {
        this.tieLineState = tieLineState;
        this.iTieLineStateDataPackage = lineStateDataPackage;
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // 最大不能超过200，超过后只保留前200个字符
        msg = msg.length() > 200 ? msg.substring(0, 200) : msg;
        // Only the latest alarm's message and level are kept; earlier ones are overwritten.
        tieLineState.setMessage(msg);
        tieLineState.setMessageLevel(msgLevel.name());
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        //根据状态定位执行时间
        String name = newState.name();
        tieLineState.setStatus(name);
        // Other states only update the status in memory; the state is saved only for these three
        // final states.
        if (TieState.SUCCESS.name().equals(name) || TieState.ERROR.name().equals(name) || TieState.TERMINATED.name().equals(name)) {
            tieLineState.setEndTime(LocalDateTime.now());
            tieLineState.setTaskStatusRefreshTime(LocalDateTime.now());
            iTieLineStateDataPackage.saveTieLineState(tieLineState);
        }
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return null;
    }

    @Override
    public void finishOneChain(LocalDate chainDate) {
        tieLineState.setChainFinish(tieLineState.getChainFinish() + 1);
        LocalDate tieToDate = tieLineState.$getTieToDate();
        // The tie-to date only moves forward: finishing D and then D minus 1 leaves it at D.
        if (null == tieToDate || chainDate.isAfter(tieLineState.$getTieToDate())) {
            tieLineState.setTieToDate(chainDate);
        }
    }
}
