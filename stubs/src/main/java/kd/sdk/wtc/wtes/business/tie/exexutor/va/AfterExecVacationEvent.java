// Stand-in for the Cosmic SDK event after the vacation step: the step's parameters and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecVacationEvent {
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecVacationEvent(AfterExecVacationParam param) {
    }

    public List<AttItemInstanceExt> getTieDataNodeExtList() { return tieDataNodeExtList; }
}
