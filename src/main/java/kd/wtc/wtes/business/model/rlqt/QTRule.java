/*
 * Wraps one time-sequenced version of a list of QTCalRule calculation rules.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class QTRule extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    private static final long serialVersionUID = -5210518726892858L;
    /**
     * 调休规则
     */
    private List<QTCalRule> qtRules;

    public QTRule(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    /**
     * While no list has been set, each call builds a new empty list that is not stored, so adding
     * to it does not change the rule. After setQtRules, the stored list itself is returned.
     */
    public List<QTCalRule> getQtRules() {
        if (qtRules == null){
            return new ArrayList<>();
        }
        return qtRules;
    }

    public void setQtRules(List<QTCalRule> qtRules) {
        this.qtRules = qtRules;
    }
}
