// Stand-in for the attendance person with all HR data (kd.wtc.wtbs.business.model.attendperson): fields + accessors, lookups by date.
package kd.wtc.wtbs.business.model.attendperson;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class AttendPerson {

    private Person person;
    private PerNonTsProp perNonTsProp;
    private TimeSeqBo<PerTsProp> perTsPropList;
    private Map<Long, TimeSeqBo<Employee>> employeeMap;
    private Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMap;
    private Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap;
    private List<FertilityInfo> fertilityInfos;
    private boolean initSuccess;
    private Date earliestAttendDate;
    private Date latestAttendDate;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }

    public void setPerNonTsProp(PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    public TimeSeqBo<PerTsProp> getPerTsPropList() {
        return perTsPropList;
    }

    public Map<Long, TimeSeqBo<Employee>> getEmployeeMap() {
        return employeeMap;
    }

    public void setEmployeeMap(Map<Long, TimeSeqBo<Employee>> employeeMap) {
        this.employeeMap = employeeMap;
    }

    public Map<Long, TimeSeqBo<CmpEmp>> getCmpEmpMap() {
        return cmpEmpMap;
    }

    public void setCmpEmpMap(Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMap) {
        this.cmpEmpMap = cmpEmpMap;
    }

    public Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> getEmpPosOrgRelMap() {
        return empPosOrgRelMap;
    }

    public void setEmpPosOrgRelMap(Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap) {
        this.empPosOrgRelMap = empPosOrgRelMap;
    }

    public void setFertilityInfos(List<FertilityInfo> fertilityInfos) {
        this.fertilityInfos = fertilityInfos;
    }

    public boolean getInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public Date getEarliestAttendDate() {
        return earliestAttendDate;
    }

    public Date getLatestAttendDate() {
        return latestAttendDate;
    }

    /** The employee version effective on the day for the given employee boid. */
    public Employee getEmployee(Long employeeBid, LocalDate date) {
        if (employeeMap == null || employeeBid == null) {
            return null;
        }
        TimeSeqBo<Employee> bo = employeeMap.get(employeeBid);
        return bo == null ? null : bo.getVersionByDate(date);
    }

    /** The latest fertility record whose birthday is not after the day (the children count as of that day). */
    public FertilityInfo getFertilityInfo(LocalDate date) {
        if (fertilityInfos == null || fertilityInfos.isEmpty()) {
            return null;
        }
        FertilityInfo best = null;
        for (FertilityInfo info : fertilityInfos) {
            if (info == null || info.getBirthday() == null) {
                continue;
            }
            LocalDate birth = info.getBirthday().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            if (date != null && birth.isAfter(date)) {
                continue;
            }
            if (best == null || info.getBirthday().after(best.getBirthday())) {
                best = info;
            }
        }
        return best;
    }

}
