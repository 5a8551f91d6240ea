// Stand-in for the Cosmic SDK event after the attendance step: the step's parameters and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecAttendanceEvent {
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecAttendanceEvent(AfterExecAttendanceParam param) {
    }

    public List<AttItemInstanceExt> getTieDataNodeExtList() { return tieDataNodeExtList; }
}
