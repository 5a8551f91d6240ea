/*
 * Extension view of one position-organisation relation version, wrapping an EmpPosOrgRel whose
 * time sequence info goes to the parent at construction. Every getter delegates to the wrapped
 * model with no conversion. Flags such as the primary-post marker stay Strings, while status,
 * type, workplace and the department and company employee references stay Long ids. Unlike the
 * other person parts, this wrapper is not built by AttendPersonExtImpl.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpPosOrgRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 任职经历-扩展类实现类
 *
 */
public class EmpPosOrgRelExtImpl extends AbstractTimeSeqVersionExt implements EmpPosOrgRelExt {

    private EmpPosOrgRel empPosOrgRel;

    /**
     * A null argument throws in the super call, because getTimeSeqInfo is read before the field is
     * set.
     */
    public EmpPosOrgRelExtImpl(EmpPosOrgRel empPosOrgRel) {
        super(empPosOrgRel.getTimeSeqInfo());
        this.empPosOrgRel = empPosOrgRel;
    }

    /**
     * 获取属性：名称
     *
     * @return 名称
     */
    @Override
    public String getName() {
        return empPosOrgRel.getName();
    }

    /**
     * 获取属性：业务编号
     *
     * @return 业务编号
     */
    @Override
    public String getBusiNumber() {
        return empPosOrgRel.getBusiNumber();
    }

    /**
     * 获取属性：是否主岗
     *
     * @return 是否主岗
     */
    @Override
    public String getIsPrimary() {
        return empPosOrgRel.getIsPrimary();
    }

    /**
     * 获取属性：开始时间
     *
     * @return 开始时间
     */
    @Override
    public Date getStartDate() {
        return empPosOrgRel.getStartDate();
    }

    /**
     * 获取属性：系统失效日期
     *
     * @return 系统失效日期
     */
    @Override
    public Date getSysEndDate() {
        // Two end dates are exposed: this system end date and getEndDate below. Each is passed
        // through on its own, and neither is derived from the other.
        return empPosOrgRel.getSysEndDate();
    }

    @Override
    public Long getPosStatus() {
        return empPosOrgRel.getPosStatus();
    }

    /**
     * 获取属性：岗位类型
     *
     * @return 岗位类型
     */
    @Override
    public Long getPosType() {
        return empPosOrgRel.getPosType();
    }

    /**
     * 获取属性：工作地点
     *
     * @return 工作地点
     */
    @Override
    public Long getWorkplace() {
        return empPosOrgRel.getWorkplace();
    }

    @Override
    public Long getDepEmp() {
        return empPosOrgRel.getDepEmp();
    }

    @Override
    public Long getCmpEmp() {
        // Returns the raw Long reference; it is not resolved to a CmpEmpExtImpl here.
        return empPosOrgRel.getCmpEmp();
    }

    /**
     * 获取属性：截止时间
     *
     * @return 截止时间
     */
    @Override
    public Date getEndDate() {
        return empPosOrgRel.getEndDate();
    }

    /**
     * 获取属性：岗位编号
     *
     * @return 岗位编号
     */
    @Override
    public String getAssignNo() {
        return empPosOrgRel.getAssignNo();
    }

    /**
     * 获取属性：岗位代码
     *
     * @return 岗位编码
     */
    @Override
    public String getSerialNo() {
        return empPosOrgRel.getSerialNo();
    }
}
