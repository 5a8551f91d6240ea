// Stand-in for the HR person-data version model "contract work location" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class ContrWorkLoc extends AbstractTimeSeqVersion {

    private BaseDataInfo agreedLocation;

    public ContrWorkLoc() {
        super();
    }

    public ContrWorkLoc(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public ContrWorkLoc(long id, String number) {
        super(id, number);
    }

    public BaseDataInfo getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(BaseDataInfo agreedLocation) {
        this.agreedLocation = agreedLocation;
    }

}
