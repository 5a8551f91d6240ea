// Stand-in for the HR rule engine's policy result (kd.hr.hbp): the matched rules of one policy and its default results.
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolicyResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long policyId;
    private String policyNumber;
    private List<RuleResult> ruleResults = new ArrayList<>(2);
    private Map<String, Object> defaultResults = new LinkedHashMap<>(4);

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public void setRuleResults(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults == null ? new ArrayList<>(2) : ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults == null ? new LinkedHashMap<>(4) : defaultResults;
    }

    @Override
    public String toString() {
        return "PolicyResult{policyId=" + policyId + ", ruleResults=" + ruleResults + ", defaultResults=" + defaultResults + "}";
    }
}
