// Stand-in for the values retrieved for rule conditions (kd.wtc.wtbs.business.rulecondition): value by condition unique code.
package kd.wtc.wtbs.business.rulecondition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RuleConditionValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> values;

    public RuleConditionValues() {
        this.values = new HashMap<>();
    }

    public Object getValue(String uniqueCode) {
        return values.get(uniqueCode);
    }

    public RuleConditionValues putValue(String uniqueCode, Object value) {
        values.put(uniqueCode, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "RuleConditionValues" + values;
    }
}
