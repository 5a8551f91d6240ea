/*
 * Gathers the error messages of a bill accounting run. Per-person messages arrive through
 * pushSubjectErrorMsg and are copied onto every attendance file of a subject when errorOneSubject
 * runs for it. ERROR-level alarms are joined into one string that getGlobalErrorMsg returns. A
 * person's message must be pushed before errorOneSubject handles that person, or the files get an
 * empty string.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.business.std.AbstractTieExporter;

/**
 * description: 单据核算导出器，收集人员及档案的错误信息
 */
public class BillAccountingExporterStdImpl extends AbstractTieExporter {

    private final StringBuffer alarmsBuffer = new StringBuffer();


    /**
     * Keyed by attendance person id; a second push for the same person replaces the first message.
     */
    private final Map<Long, String> personErrorMsg = new ConcurrentHashMap<>(16);
    /**
     * Keyed by attendance file id and filled only by errorOneSubject.
     */
    private final Map<Long, String> attFileBoErrorMsg = new ConcurrentHashMap<>(16);

    @Override
    protected void finishOneSubject(AttSubject attSubject) {
    }

    @Override
    protected void errorOneSubject(AttSubject attSubject) {
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            // Looks up the person through the file's own subject and falls back to an empty string
            // when no message was pushed.
            attFileBoErrorMsg.put(attFileBo.getAttFileBoid(), personErrorMsg.getOrDefault(attFileBo.getAttSubject().getAttPersonId(), ""));
        }
    }

    @Override
    protected void afterStateChanged(TieState oldState, TieState newState) {

    }

    @Override
    public void pushSubjectErrorMsg(Long attPersonId, String msg) {
        personErrorMsg.put(attPersonId, msg);
    }

    @Override
    public TieEngineState getEngineState() {
        return null;
    }

    @Override
    public void addCacheLine(TieLineState tieLineState, TieState newState) {

    }

    @Override
    public void setTieRequest(TieRequest request) {

    }

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {

    }

    @Override
    public ITieLineExporter newLineExporter(AttSubject attSubject) {
        // Each line exporter gets this instance, so its errors can flow back into these maps.
        return new BillAccountingLineExporterStdImpl(this, attSubject);
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return null;
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return null;
    }

    @Override
    public void updateSubErrorResult(Set<Long> personIds, String errorMsg) {

    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Any other level is dropped.
        if (TieMsgLevel.ERROR == msgLevel) {
            // An alarm with message "x" adds the level text followed by ":x;", so several errors
            // read as one semicolon-separated string.
            alarmsBuffer.append(msgLevel).append(':').append(msg).append(';');
        }
    }

    public Map<Long, String> getAttFileBoErrorMsg() {
        return attFileBoErrorMsg;
    }

    public String getGlobalErrorMsg() {
        return alarmsBuffer.toString();
    }

}
