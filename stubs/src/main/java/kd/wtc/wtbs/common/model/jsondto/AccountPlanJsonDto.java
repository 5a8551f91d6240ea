// Stand-in for the calculation-process JSON of an account plan run (kd.wtc.wtbs.common.model.jsondto): a fastjson bean.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.List;

public class AccountPlanJsonDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private List<PhaseJsonDto> phaseList;

    public List<PhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<PhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

}
