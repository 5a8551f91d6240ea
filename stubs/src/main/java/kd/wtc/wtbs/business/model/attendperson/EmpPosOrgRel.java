// Stand-in for the HR person-data version model "employee position/organisation relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class EmpPosOrgRel extends AbstractTimeSeqVersion {

    private String name;
    private String busiNumber;
    private String isPrimary;
    private Date startDate;
    private Date sysEndDate;
    private Date endDate;
    private Long posStatus;
    private Long posType;
    private Long workplace;
    private Long depEmp;
    private Long cmpEmp;
    private String assignNo;
    private String serialNo;

    public EmpPosOrgRel() {
        super();
    }

    public EmpPosOrgRel(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusiNumber() {
        return busiNumber;
    }

    public String getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getSysEndDate() {
        return sysEndDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getPosStatus() {
        return posStatus;
    }

    public Long getPosType() {
        return posType;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public Long getDepEmp() {
        return depEmp;
    }

    public void setDepEmp(Long depEmp) {
        this.depEmp = depEmp;
    }

    public Long getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(Long cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public String getAssignNo() {
        return assignNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

}
