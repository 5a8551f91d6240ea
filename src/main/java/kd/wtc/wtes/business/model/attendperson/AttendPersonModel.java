/*
 * Collects the separately loaded parts of one attendance person into one mutable carrier: eleven
 * objects from the attendperson model package, from the person and employee to the trial period,
 * the contract work location and several relation objects. Every part has its own getter and
 * setter, with no constructor logic, no checks and no links between parts. A part stays null until
 * its setter runs, so readers must allow for that. Fields can be filled in any order and any
 * number of times, and the last value set wins.
 */
package kd.wtc.wtes.business.model.attendperson;

import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;

/**
* @Description:  原始档案，基础档案，数据服务的model
*/
public class AttendPersonModel {

    /**
     * 自然人
     */
    private Person person;
    /**
     * 生育信息
     */
    private FertilityInfo fertilityInfo;
    /**
     * 人员非时间序列属性
     */
    private PerNonTsProp perNonTsProp;
    /**
     * 员工
     */
    private Employee employee;
    /**
     * 人员时间序列属性
     */
    private PerTsProp perTsProp;
    /**
     * Stored and returned as given, and read inside this class only by toString; it stays null
     * until setEmpEntRel is called.
     */
    private EmpEntRel empEntRel;
    /**
     * 试用期
     */
    private TrialPeriod trialPeriod;
    /**
     * Like empEntRel, this part has no description here and is only stored and returned; the same
     * holds for cmpEmp and empPosOrgRel.
     */
    private EmpJobRel empJobRel;
    private CmpEmp cmpEmp;
    /**
     * 合同工作地
     */
    private ContrWorkLoc contrWorkLoc;
    private EmpPosOrgRel empPosOrgRel;

    public Person getPerson() {
        return person;
    }

    /**
     * Stores the reference as passed, without copying, so later changes to that Person object show
     * up through getPerson; passing null clears the part.
     */
    public void setPerson(final Person person) {
        this.person = person;
    }

    public FertilityInfo getFertilityInfo() {
        return fertilityInfo;
    }

    public void setFertilityInfo(final FertilityInfo fertilityInfo) {
        this.fertilityInfo = fertilityInfo;
    }

    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }

    public void setPerNonTsProp(final PerNonTsProp perNonTsProp) {
        this.perNonTsProp = perNonTsProp;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(final Employee employee) {
        this.employee = employee;
    }

    public PerTsProp getPerTsProp() {
        return perTsProp;
    }

    public void setPerTsProp(final PerTsProp perTsProp) {
        this.perTsProp = perTsProp;
    }

    public EmpEntRel getEmpEntRel() {
        return empEntRel;
    }

    public void setEmpEntRel(final EmpEntRel empEntRel) {
        this.empEntRel = empEntRel;
    }

    public TrialPeriod getTrialPeriod() {
        return trialPeriod;
    }

    public void setTrialPeriod(final TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public EmpJobRel getEmpJobRel() {
        return empJobRel;
    }

    public void setEmpJobRel(final EmpJobRel empJobRel) {
        this.empJobRel = empJobRel;
    }

    public ContrWorkLoc getContrWorkLoc() {
        return contrWorkLoc;
    }

    public void setContrWorkLoc(final ContrWorkLoc contrWorkLoc) {
        this.contrWorkLoc = contrWorkLoc;
    }

    public CmpEmp getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(final CmpEmp cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public EmpPosOrgRel getEmpPosOrgRel() {
        return empPosOrgRel;
    }

    public void setEmpPosOrgRel(final EmpPosOrgRel empPosOrgRel) {
        this.empPosOrgRel = empPosOrgRel;
    }

    /**
     * Builds the text from each part's own toString in field declaration order, which differs from
     * the getter order. Unset parts print as null.
     */
    @Override
    public String toString() {
        return "AttendPersonModel{" +
                "person=" + person +
                ", fertilityInfo=" + fertilityInfo +
                ", perNonTsProp=" + perNonTsProp +
                ", employee=" + employee +
                ", perTsProp=" + perTsProp +
                ", empEntRel=" + empEntRel +
                ", trialPeriod=" + trialPeriod +
                ", empJobRel=" + empJobRel +
                ", cmpEmp=" + cmpEmp +
                ", contrWorkLoc=" + contrWorkLoc +
                ", empPosOrgRel=" + empPosOrgRel +
                '}';
    }
}
