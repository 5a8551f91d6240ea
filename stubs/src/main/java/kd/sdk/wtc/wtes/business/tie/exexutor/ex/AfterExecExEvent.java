// Stand-in for the Cosmic SDK event after the exception step: the step's parameters and the exception item values an extension adds.
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

import java.util.ArrayList;
import java.util.List;

public class AfterExecExEvent {
    private List<ExAttItemInstanceExtDTO> exAttItemInstances = new ArrayList<>();

    public AfterExecExEvent(AfterExecExParam param) {
    }

    public List<ExAttItemInstanceExtDTO> getExAttItemInstances() { return exAttItemInstances; }
}
