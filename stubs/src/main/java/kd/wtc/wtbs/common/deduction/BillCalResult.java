// Stand-in for the sibling module wtbs' bill calculation result (kd.wtc.wtbs.common.deduction): calculated bills plus the files that failed.
package kd.wtc.wtbs.common.deduction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillCalResult<T> {
    private Map<Long,String> failAttFileMap = new HashMap<>();
    private List<T> calcBillApplies = new ArrayList<>();

    public Map<Long,String> getFailAttFileMap() {
        return failAttFileMap;
    }

    public void setFailAttFileMap(Map<Long,String> failAttFileMap) {
        this.failAttFileMap = failAttFileMap;
    }

    public List<T> getCalcBillApplies() {
        return calcBillApplies;
    }

    public void setCalcBillApplies(List<T> calcBillApplies) {
        this.calcBillApplies = calcBillApplies;
    }

}
