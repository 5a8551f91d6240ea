// Stand-in for the Cosmic SDK event after the overtime step: the step's parameters and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.otcal;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecOvertimeEvent {
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecOvertimeEvent(AfterExecOvertimeParam param) {
    }

    public List<AttItemInstanceExt> getTieDataNodeExtList() { return tieDataNodeExtList; }
}
