/*
 * Builds the non-time-series attendance profile view for extension code by wrapping seven parts of
 * an AttendPersonModel in their extension implementations, all at construction. Getters then
 * return those same wrapper instances on every call, so a later swap of a part reference in the
 * model is not picked up. The person and non-time-series property wrappers carry no version info,
 * unlike the other five.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.ContrWorkLocExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpEntRelExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpJobRelExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.PerNonTsPropExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.PersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.TrialPeriodExt;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

/**
 * description: 考勤档案(非时间序列)-扩展类实现类
 *
 */
public class AttendPersonExtImpl implements AttendPersonExt {

    /**
     * All seven fields are assigned only in the constructor, and there are no setters.
     */
    private PersonExt personExt;

    private PerNonTsPropExt perNonTsPropExt;

    private EmployeeExt employeeExt;

    private EmpEntRelExt empEntRelExt;

    private TrialPeriodExt trialPeriodExt;

    private EmpJobRelExt empJobRelExt;

    private ContrWorkLocExt contrWorkLocExt;

    /**
     * Each part is read once here. The five wrappers that extend AbstractTimeSeqVersionExt call
     * getTimeSeqInfo in their constructors, so a null employee, employment relation, trial period,
     * job relation or work-location part throws a NullPointerException right here. PersonExtImpl
     * and PerNonTsPropExtImpl only store their argument, so a null there surfaces at the first
     * getter call instead.
     */
    public AttendPersonExtImpl(AttendPersonModel attendPersonModel) {
        this.personExt = new PersonExtImpl(attendPersonModel.getPerson());
        this.perNonTsPropExt = new PerNonTsPropExtImpl(attendPersonModel.getPerNonTsProp());
        this.employeeExt = new EmployeeExtImpl(attendPersonModel.getEmployee());
        this.empEntRelExt = new EmpEntRelExtImpl(attendPersonModel.getEmpEntRel());
        this.trialPeriodExt = new TrialPeriodExtImpl(attendPersonModel.getTrialPeriod());
        this.empJobRelExt = new EmpJobRelExtImpl(attendPersonModel.getEmpJobRel());
        this.contrWorkLocExt = new ContrWorkLocExtImpl(attendPersonModel.getContrWorkLoc());
    }

    /**
     * 获取属性：人员
     *
     * @return 人员扩展信息
     */
    @Override
    public PersonExt getPersonExt() {
        return personExt;
    }

    /**
     * 获取属性：人员-非时间序列
     *
     * @return 人员--非时间序列属性扩展信息
     */
    @Override
    public PerNonTsPropExt getPerNonTsPropExt() {
        return perNonTsPropExt;
    }

    /**
     * 获取属性：雇员
     *
     * @return 雇员扩展信息
     */
    @Override
    public EmployeeExt getEmployeeExt() {
        return employeeExt;
    }

    /**
     * 获取属性：雇佣关系
     *
     * @return 雇佣关系扩展信息
     */
    @Override
    public EmpEntRelExt getEmpEntRelExt() {
        return empEntRelExt;
    }

    /**
     * 获取属性：试用期
     *
     * @return 试用期扩展信息
     */
    @Override
    public TrialPeriodExt getTrialPeriodExt() {
        return trialPeriodExt;
    }

    /**
     * Returns the job relation wrapper built from getEmpJobRel; no position-organisation relation
     * wrapper is part of this profile.
     */
    @Override
    public EmpJobRelExt getEmpJobRelExt() {
        return empJobRelExt;
    }

    /**
     * 获取属性：合同工作地点
     *
     * @return 合同工作地点扩展信息
     */
    @Override
    public ContrWorkLocExt getContrWorkLocExt() {
        return contrWorkLocExt;
    }
}
