// Stand-in for the calculation-process JSON of a phase (kd.wtc.wtbs.common.model.jsondto): a fastjson bean.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.List;

public class PhaseJsonDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private List<StepJsonDto> steps;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StepJsonDto> getSteps() {
        return steps;
    }

    public void setSteps(List<StepJsonDto> steps) {
        this.steps = steps;
    }

}
