/*
 * ITieExporter that prints request, line, alarm, state and error events to standard output instead
 * of storing them. The date maps and the line exporter come back as null, and the subject list and
 * init map are ignored.
 */
package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;

@SuppressWarnings("AlibabaAvoidPrintStackTrace")
public class TieExporterConsole implements ITieExporter {

    @Override
    public ITieLineExporter newLineExporter(AttSubject subject) {
        // No line exporter is created, so a caller gets null for every subject.
        return null;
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
    public void setTieRequest(TieRequest request) {
        System.out.println("TieExporterConsole-setTieRequest:" + request);
    }

    @Override
    public void setAttSubjects(List<AttSubject> subjects) {

    }

    @Override
    public void finishOneLine(AttSubject subject) {
        // Prints only the person id, not the whole subject.
        System.out.println("TieExporterConsole-finishOneLine:" + subject.getAttPersonId());
    }

    @Override
    public void errorOneLine(AttSubject subject) {
        System.out.println("TieExporterConsole-errorOneLine:" + subject.getAttPersonId());
    }

    @Override
    public void alarm(TieMsgLevel tieMsgLevel, String msg) {
        System.out.println("TieExporterConsole-alarm:" + tieMsgLevel + ", msg:" + msg);
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        // oldState is ignored, and the label says refreshState even though the method is
        // stateChanged.
        System.out.println("TieExporterConsole-refreshState:" + newState);
    }

    @Override
    public void updateSubErrorResult(Set<Long> personIds, String msg) {
        // The id set is printed through its toString.
        System.out.println("TieExporterConsole-updateSubResult:"+personIds+",msg:"+msg);
    }

    @Override
    public void setInitMap(Map<String, Object> initParams) {

    }
}
