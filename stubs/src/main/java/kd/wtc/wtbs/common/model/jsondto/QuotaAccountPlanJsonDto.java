// Stand-in for the sibling module wtbs' quota calculation JSON DTO (kd.wtc.wtbs.common.model.jsondto): the account plan, serialized with fastjson.
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaAccountPlanJsonDto implements Serializable {
    private List<QuotaPhaseJsonDto> phaseList = new ArrayList<>();

    public List<QuotaPhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<QuotaPhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

}
