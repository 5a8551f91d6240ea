// Stand-in for the HR person-data version model "managing-scope (company employee) relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class CmpEmp extends AbstractTimeSeqVersion {

    private Long managingScope;
    private String isPrimaryScope;
    private String name;
    private String lateStrecord;
    private Date startDate;
    private Date endDate;
    private Date sysEndDate;
    private Date lastWorkDate;

    public CmpEmp() {
        super();
    }

    public CmpEmp(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public Long getManagingScope() {
        return managingScope;
    }

    public void setManagingScope(Long managingScope) {
        this.managingScope = managingScope;
    }

    public String getIsPrimaryScope() {
        return isPrimaryScope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLateStrecord() {
        return lateStrecord;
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

    public Date getSysEndDate() {
        return sysEndDate;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public void setLastWorkDate(Date lastWorkDate) {
        this.lastWorkDate = lastWorkDate;
    }

}
