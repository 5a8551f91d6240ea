// Stand-in for the HR person-data version model "employee" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class Employee extends AbstractTimeSeqVersion {

    private Date startDate;
    private Date endDate;
    private Date sysEndDate;
    private Date lastWorkDate;
    private Long enterPrise;
    private Long laborRelType;
    private Long laborRelStatus;
    private String empNumber;
    private Long firstEmployeeBid;
    private Map<Long, TimeSeqBo<EmpEntRel>> empEntRelMap;
    private Map<Long, TimeSeqBo<EmpJobRel>> empJobRelMap;
    private Map<Long, TimeSeqBo<TrialPeriod>> trialPeriodMap;
    private Map<Long, TimeSeqBo<ContrWorkLoc>> contrWorkLocMap;

    public Employee() {
        super();
    }

    public Employee(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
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

    public void setSysEndDate(Date sysEndDate) {
        this.sysEndDate = sysEndDate;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public void setLastWorkDate(Date lastWorkDate) {
        this.lastWorkDate = lastWorkDate;
    }

    public Long getEnterPrise() {
        return enterPrise;
    }

    public void setEnterPrise(Long enterPrise) {
        this.enterPrise = enterPrise;
    }

    public Long getLaborRelType() {
        return laborRelType;
    }

    public void setLaborRelType(Long laborRelType) {
        this.laborRelType = laborRelType;
    }

    public Long getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(Long laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public void setEmpNumber(String empNumber) {
        this.empNumber = empNumber;
    }

    public Long getFirstEmployeeBid() {
        return firstEmployeeBid;
    }

    public void setFirstEmployeeBid(Long firstEmployeeBid) {
        this.firstEmployeeBid = firstEmployeeBid;
    }

    public Map<Long, TimeSeqBo<EmpEntRel>> getEmpEntRelMap() {
        return empEntRelMap;
    }

    public Map<Long, TimeSeqBo<EmpJobRel>> getEmpJobRelMap() {
        return empJobRelMap;
    }

    public Map<Long, TimeSeqBo<TrialPeriod>> getTrialPeriodMap() {
        return trialPeriodMap;
    }

    public Map<Long, TimeSeqBo<ContrWorkLoc>> getContrWorkLocMap() {
        return contrWorkLocMap;
    }

    /** The employment relation effective on the day; relBoId 0/null means any business object of this employee. */
    public EmpEntRel getEmpEntRel(LocalDate date, Long relBoId) {
        return versionOn(empEntRelMap, date, relBoId);
    }

    public EmpJobRel getEmpJobRel(LocalDate date, Long relBoId) {
        return versionOn(empJobRelMap, date, relBoId);
    }

    public TrialPeriod getTrialPeriod(LocalDate date, Long relBoId) {
        return versionOn(trialPeriodMap, date, relBoId);
    }

    /** The current trial period (the one effective today, else the latest). */
    public TrialPeriod getTrialPeriod() {
        if (trialPeriodMap == null) {
            return null;
        }
        for (TimeSeqBo<TrialPeriod> bo : trialPeriodMap.values()) {
            if (bo != null && !bo.isEmpty()) {
                return bo.getBoVersion();
            }
        }
        return null;
    }

    public ContrWorkLoc getContrWorkLoc(LocalDate date, Long relBoId) {
        return versionOn(contrWorkLocMap, date, relBoId);
    }

    private static <T extends kd.wtc.wtbs.business.timeseq.TimeSeqVersion> T versionOn(Map<Long, TimeSeqBo<T>> map, LocalDate date, Long relBoId) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        if (relBoId != null && relBoId != 0L) {
            TimeSeqBo<T> bo = map.get(relBoId);
            return bo == null ? null : bo.getVersionByDate(date);
        }
        for (TimeSeqBo<T> bo : map.values()) {
            T v = bo == null ? null : bo.getVersionByDate(date);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

}
