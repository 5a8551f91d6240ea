/*
 * Describes a time-sequenced version of a deduction rule package that adds only its own
 * TimeSeqInfoImpl to the id and number held by the base class. The field is null until
 * setTimeSeqInfo is called after construction, and getTimeSeqInfo returns it unchanged.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class DeductionRulePackage extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    private TimeSeqInfoImpl timeSeqInfo;


    public DeductionRulePackage(long id, String number) {
        super(id, number);
    }

    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public void setTimeSeqInfo(TimeSeqInfoImpl timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
    }
}
