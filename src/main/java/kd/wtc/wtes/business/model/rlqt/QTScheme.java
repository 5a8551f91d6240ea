/*
 * Holds one time-sequenced version of a leave rule scheme. It stores the time-sequenced QTRule
 * versions the scheme refers to and a flag saying whether the rule engine is used.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 调休规则方案
 */
public class QTScheme extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    private static final long serialVersionUID = -1041163338634627689L;
    /**
     * 调休规则
     */
    private TimeSeqAvailableBo<QTRule> qtRule;

    /**
     * Starts false, and only setRuleEngine changes it.
     */
    private boolean isRuleEngine = false;

    public QTScheme(TimeSeqInfo seqInfo) {
        super(seqInfo);
    }

    /**
     * Null until setQtRule runs. The getter returns the stored object itself.
     */
    public TimeSeqAvailableBo<QTRule> getQtRule() {
        return qtRule;
    }

    public void setQtRule(TimeSeqAvailableBo<QTRule> qtRule) {
        this.qtRule = qtRule;
    }

    public void setRuleEngine(boolean ruleEngine) {
        isRuleEngine = ruleEngine;
    }

    public boolean isRuleEngine() {
        return isRuleEngine;
    }
}
