// Stand-in for the HR person-data version model "employment relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

public class EmpEntRel extends AbstractTimeSeqVersion {

    private String oldEmpNumber;
    private Date firstStartDate;
    private Date startDate;
    private Date endDate;
    private Long laborRelStatus;

    public EmpEntRel() {
        super();
    }

    public String getOldEmpNumber() {
        return oldEmpNumber;
    }

    public Date getFirstStartDate() {
        return firstStartDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

}
