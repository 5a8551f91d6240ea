// Stand-in for the HR person-data version model "person time-sequenced properties" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class PerTsProp extends AbstractTimeSeqVersion {

    private Long marriageStatus;

    public PerTsProp() {
        super();
    }

    public PerTsProp(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public PerTsProp(long id, String number) {
        super(id, number);
    }

    public Long getMarriageStatus() {
        return marriageStatus;
    }

    public void setMarriageStatus(Long marriageStatus) {
        this.marriageStatus = marriageStatus;
    }

}
