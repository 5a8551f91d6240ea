/*
 * Per-subject line exporter for bill accounting. Every alarm overload forwards only ERROR-level
 * messages to the shared AbstractTieExporter, keyed by the subject's attendance person id. Other
 * levels, state changes and chain events are ignored.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.std.AbstractTieExporter;

/**
 * description: 单据核算链路导出器，将错误信息按人员上报
 */

public class BillAccountingLineExporterStdImpl implements ITieLineExporter {

    /**
     * Fixed per instance, so every pushed error is filed under this one person.
     */
    private final AttSubject attSubject;
    private AbstractTieExporter tieExporter;

    public BillAccountingLineExporterStdImpl(AbstractTieExporter tieExporter, AttSubject attSubject) {
        this.tieExporter = tieExporter;
        this.attSubject = attSubject;
    }

    private final StringBuilder stringBuilder = new StringBuilder();

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        // No last calculation dates are kept, so callers receive null.
        return null;
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        if (TieMsgLevel.ERROR == msgLevel) {
            dealError(msg);
        }
    }


    /**
     * This is the single path shared by all four alarm overloads.
     */
    private void dealError(String msg) {
        tieExporter.pushSubjectErrorMsg(attSubject.getAttPersonId(), msg);
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {

    }

    @Override
    public void errorOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {

    }

    @Override
    public void finishOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {

    }

    @Override
    public void alarm(TieMessage message) {
        if (TieMsgLevel.ERROR == message.getMsgLevel()) {
            dealError(message.getMsg());
        }
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, ErrorCode errorCode, Object... args) {
        if (TieMsgLevel.ERROR == msgLevel) {
            // The args are not used; only the error code's own message is pushed.
            dealError(errorCode.getMessage());
        }
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String errorNumber, String errorMsg) {
        // errorNumber is dropped and only errorMsg is pushed.
        if (TieMsgLevel.ERROR == msgLevel) {
            dealError(errorMsg);
        }
    }
}
