// Stand-in for the HR person-data version model "trial period" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class TrialPeriod extends AbstractTimeSeqVersion {

    private Date entryDate;
    private Date regularDate;

    public TrialPeriod() {
        super();
    }

    public TrialPeriod(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public TrialPeriod(long id, String number) {
        super(id, number);
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public Date getRegularDate() {
        return regularDate;
    }

    public void setRegularDate(Date regularDate) {
        this.regularDate = regularDate;
    }

}
