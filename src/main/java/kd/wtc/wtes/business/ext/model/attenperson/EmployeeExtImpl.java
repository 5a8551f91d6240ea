/*
 * Extension view of one employee version. Version info from the wrapped Employee goes to
 * AbstractTimeSeqVersionExt at construction, and each getter returns the wrapped field as is.
 * Dates come back as java.util.Date, and coded values such as labor relation type and status come
 * back as Long ids.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeExt;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description:雇员-扩展类实现类
 *
 */
public class EmployeeExtImpl extends AbstractTimeSeqVersionExt implements EmployeeExt {

    private Employee employee;

    /**
     * The employee must be non-null, because getTimeSeqInfo is called on it in the super call.
     */
    public EmployeeExtImpl(Employee employee) {
        super(employee.getTimeSeqInfo());
        this.employee = employee;
    }

    /**
     * 获取属性：开始日期
     *
     * @return 开始日期
     */
    @Override
    public Date getStartDate() {
        return employee.getStartDate();
    }

    /**
     * 获取属性：系统结束日期
     *
     * @return 系统结束日期
     */
    @Override
    public Date getSysEndDate() {
        // Three end-type dates are exposed: system end, end and last work day. Each is read
        // separately from the model, and none is derived from another.
        return employee.getSysEndDate();
    }

    /**
     * 获取属性：员工所属公司
     *
     * @return 员工所属公司ID
     */
    @Override
    public Long getEnterPrise() {
        return employee.getEnterPrise();
    }

    /**
     * 获取属性：最后工作日
     *
     * @return 最后工作日
     */
    @Override
    public Date getLastWorkDate() {
        return employee.getLastWorkDate();
    }

    /**
     * 获取属性：劳动合同类型
     *
     * @return 劳动合同类型
     */
    @Override
    public Long getLaborRelType() {
        return employee.getLaborRelType();
    }

    /**
     * 获取属性：结束日期
     *
     * @return 结束日期
     */
    @Override
    public Date getEndDate() {
        return employee.getEndDate();
    }

    /**
     * 获取属性：在职状态
     *
     * @return 在职状态
     */
    @Override
    public Long getLaborRelStatus() {
        return employee.getLaborRelStatus();
    }

    /**
     * 获取属性：员工编号
     *
     * @return 员工编号
     */
    @Override
    public String getEmpNumber() {
        return employee.getEmpNumber();
    }
}
