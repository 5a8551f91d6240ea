// Stand-in for the Cosmic SDK event after the attendance step: the step's parameters and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecAttendanceEvent {
    private final AfterExecAttendanceParam param;
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecAttendanceEvent(AfterExecAttendanceParam param) {
        this.param = param;
    }

    public AfterExecAttendanceParam getParam() { return param; }
    public List<AttItemInstanceExt> getTieDataNodeExtList() { return tieDataNodeExtList; }
    public void setTieDataNodeExtList(List<AttItemInstanceExt> tieDataNodeExtList) { this.tieDataNodeExtList = tieDataNodeExtList; }
}
