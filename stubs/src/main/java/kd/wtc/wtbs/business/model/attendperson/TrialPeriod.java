// Stand-in for the HR person-data version model "trial period" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

public class TrialPeriod extends AbstractTimeSeqVersion {

    private Date entryDate;
    private Date regularDate;

    public TrialPeriod() {
        super();
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getRegularDate() {
        return regularDate;
    }

}
