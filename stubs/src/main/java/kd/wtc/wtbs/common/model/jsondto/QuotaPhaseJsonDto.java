// Stand-in for the sibling module wtbs' quota calculation JSON DTO (kd.wtc.wtbs.common.model.jsondto): one phase of the plan.
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaPhaseJsonDto implements Serializable {
    private String name;
    private List<QuotaStepJsonDto> steps = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuotaStepJsonDto> getSteps() {
        return steps;
    }

    public void setSteps(List<QuotaStepJsonDto> steps) {
        this.steps = steps;
    }

}
