// Stand-in for the HR rule engine's rule condition (kd.bos.ext.hr.ruleengine): condition lines and the logic joining them (a JSON bean).
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON: {"conditionList": [ConditionInfo...], "conditionExpression": "c1 and (c2 or c3)"} where the names are the
 * conditions' names (or indexes); an empty expression joins all conditions with "and".
 */
public class RuleConditionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ConditionInfo> conditionList = new ArrayList<>(4);
    private String conditionExpression;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList == null ? new ArrayList<>(4) : conditionList;
    }

    public String getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

    /** Same as the expression; the name the access DTOs use. */
    public String getConditionExpressStr() {
        return conditionExpression;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpression = conditionExpressStr;
    }

    @Override
    public String toString() {
        return "RuleConditionInfo{" + conditionList + ", expression=" + conditionExpression + "}";
    }
}
