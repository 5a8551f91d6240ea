// Stand-in for the HR person-data version model "person time-sequenced properties" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

public class PerTsProp extends AbstractTimeSeqVersion {

    private Long marriageStatus;

    public PerTsProp() {
        super();
    }

    public Long getMarriageStatus() {
        return marriageStatus;
    }

}
