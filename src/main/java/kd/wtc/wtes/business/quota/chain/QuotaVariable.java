/*
 * Groups the five scoped variable maps (engine, line, chain, phase and step) behind one object.
 * get, put and contains all route through getVariableMap, which chooses the map for the given
 * VScope.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Map;

import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.common.util.Assert;

public class QuotaVariable {

    private final Map<String, Object> engineVariable;
    private final Map<String, Object> lineVariable;
    private final Map<String, Object> chainVariable;
    private final Map<String, Object> phaseVariable;
    private final Map<String, Object> stepVariable;

    /**
     * The maps are stored as given, so a put here is visible to any other holder of the same map,
     * and the reverse.
     */
    public QuotaVariable(Map<String, Object> engineVariable,
                         Map<String, Object> lineVariable,
                         Map<String, Object> chainVariable,
                         Map<String, Object> phaseVariable,
                         Map<String, Object> stepVariable) {
        Assert.nonNull(engineVariable, "chainExecutor");
        Assert.nonNull(lineVariable, "lineVariable");
        Assert.nonNull(chainVariable, "chainVariable");
        Assert.nonNull(phaseVariable, "phaseVariable");
        Assert.nonNull(stepVariable, "stepVariable");

        this.engineVariable = engineVariable;
        this.lineVariable = lineVariable;
        this.chainVariable = chainVariable;
        this.phaseVariable = phaseVariable;
        this.stepVariable = stepVariable;
    }

    /**
     * The value is cast without a check, so a wrong type surfaces as ClassCastException where the
     * caller assigns it; a missing key returns null.
     */
    public <V> V get(String key, VScope vScope) {
        Map<String, Object> variable = getVariableMap(vScope);
        V value = (V) variable.get(key);
        return value;
    }

    /**
     * Returns the value previously stored under the key in that scope, or null if there was none.
     */
    public <V> V put(String key, Object value, VScope vScope) {
        Map<String, Object> variable = getVariableMap(vScope);
        V oldValue = (V) variable.put(key, value);
        return oldValue;
    }

    public boolean contains(String key, VScope vScope) {
        Map<String, Object> variable = getVariableMap(vScope);
        return variable.containsKey(key);
    }

    /**
     * A null scope makes the enum switch throw NullPointerException, and a scope constant not
     * listed here throws UnsupportedOperationException.
     */
    public Map<String, Object> getVariableMap(VScope vScope) {
        switch (vScope) {
            case PHASE:
                return phaseVariable;
            case CHAIN:
                return chainVariable;
            case LINE:
                return lineVariable;
            case ENGINE:
                return engineVariable;
            case STEP:
                return stepVariable;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public String toString() {
        return "TieVariable{" +
                "engineVariable=" + engineVariable +
                ", lineVariable=" + lineVariable +
                ", chainVariable=" + chainVariable +
                ", phaseVariable=" + phaseVariable +
                ", stepVariable=" + stepVariable +
                '}';
    }
}
