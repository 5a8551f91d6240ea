// Stand-in for the Cosmic SDK event after the business-trip step: the step's parameters and the item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public class AfterExecBusinessTripEvent {
    private List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>();

    public AfterExecBusinessTripEvent(AfterExecBusinessTripParam param) {
    }

    public List<AttItemInstanceExt> getTieDataNodeExtList() { return tieDataNodeExtList; }
}
