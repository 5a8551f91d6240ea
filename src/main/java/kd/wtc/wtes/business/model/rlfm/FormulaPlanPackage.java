/*
 * Holds one dated version of a formula plan, pairing a rule-setting mode string with a time
 * sequence of FormulaRulePackage versions. Both stay null until their setters are called.
 */
package kd.wtc.wtes.business.model.rlfm;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class FormulaPlanPackage extends AbstractTimeSeqVersion {


    /*
     * 设置规则方式
     */
    private String setRuleWay;

    /*
     * 按日期适用的规则
     */
    private TimeSeqBo<FormulaRulePackage> rule;

    public FormulaPlanPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public void setSetRuleWay(String setRuleWay) {
        this.setRuleWay = setRuleWay;
    }

    public TimeSeqBo<FormulaRulePackage> getRule() {
        return rule;
    }

    /**
     * The sequence is stored as given; callers pick the rule for a date from it.
     */
    public void setRule(TimeSeqBo<FormulaRulePackage> rule) {
        this.rule = rule;
    }
}
