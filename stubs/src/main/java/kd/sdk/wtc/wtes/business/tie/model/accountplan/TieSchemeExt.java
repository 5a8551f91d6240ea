// Stand-in for the Cosmic SDK DTO an account-plan extension fills: the evaluator (bean name) of an extra calculation step.
package kd.sdk.wtc.wtes.business.tie.model.accountplan;

public class TieSchemeExt {
    private String evaluatorName;

    public String getEvaluatorName() { return evaluatorName; }
}
