// Stand-in for the HR rule engine's scene result (kd.hr.hbp): the answer to one rule-engine call.
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String responseCode;
    private String errorMsg;
    private String sceneNumber;
    private List<PolicyResult> policyResults = new ArrayList<>(2);

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PolicyResult> policyResults) {
        this.policyResults = policyResults == null ? new ArrayList<>(2) : policyResults;
    }

    @Override
    public String toString() {
        return "SceneResult{responseCode=" + responseCode + ", errorMsg=" + errorMsg + ", policyResults=" + policyResults + "}";
    }
}
