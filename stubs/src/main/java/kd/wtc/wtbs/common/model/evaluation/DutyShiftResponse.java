// Stand-in for the roster query result (kd.wtc.wtbs.common.model.evaluation): rostered days by attendance-file boid.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;
import java.util.Map;

public class DutyShiftResponse implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<DutyShift>> dutyShiftMap;

    public DutyShiftResponse() {
        this.dutyShiftMap = new java.util.HashMap<>();
    }

    public DutyShiftResponse(Map<Long, List<DutyShift>> dutyShiftMap) {
        this.dutyShiftMap = dutyShiftMap;
    }

    public Map<Long, List<DutyShift>> getDutyShiftMap() {
        return dutyShiftMap;
    }

}
