// Stand-in for the HR person-data version model "contract work location" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

public class ContrWorkLoc extends AbstractTimeSeqVersion {

    private BaseDataInfo agreedLocation;

    public ContrWorkLoc() {
        super();
    }

    public BaseDataInfo getAgreedLocation() {
        return agreedLocation;
    }

}
