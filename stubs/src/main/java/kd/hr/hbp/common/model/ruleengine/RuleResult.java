// Stand-in for the HR rule engine's rule result (kd.hr.hbp): one matched rule and the results it gives.
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RuleResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ruleNumber;
    private String ruleName;
    private Map<String, Object> matchResults = new LinkedHashMap<>(4);

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, Object> matchResults) {
        this.matchResults = matchResults == null ? new LinkedHashMap<>(4) : matchResults;
    }

    @Override
    public String toString() {
        return "RuleResult{ruleNumber=" + ruleNumber + ", matchResults=" + matchResults + "}";
    }
}
