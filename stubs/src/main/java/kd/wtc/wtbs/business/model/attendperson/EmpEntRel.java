// Stand-in for the HR person-data version model "employment relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class EmpEntRel extends AbstractTimeSeqVersion {

    private String oldEmpNumber;
    private Date firstStartDate;
    private Date startDate;
    private Date endDate;
    private Long laborRelStatus;

    public EmpEntRel() {
        super();
    }

    public EmpEntRel(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public EmpEntRel(long id, String number) {
        super(id, number);
    }

    public String getOldEmpNumber() {
        return oldEmpNumber;
    }

    public void setOldEmpNumber(String oldEmpNumber) {
        this.oldEmpNumber = oldEmpNumber;
    }

    public Date getFirstStartDate() {
        return firstStartDate;
    }

    public void setFirstStartDate(Date firstStartDate) {
        this.firstStartDate = firstStartDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(Long laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

}
