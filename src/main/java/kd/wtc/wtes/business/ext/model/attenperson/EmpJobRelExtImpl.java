/*
 * Extension view of one job-relation version for attendance extension code. The constructor hands
 * the wrapped model's time sequence info to AbstractTimeSeqVersionExt, so a null argument fails at
 * once; every getter then delegates to the wrapped EmpJobRel. Organisation, job and position
 * fields come back as Long identifiers rather than loaded objects, dates come back as
 * java.util.Date, and nulls from the model pass through unchanged.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpJobRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 任职履历-扩展类实现类
 *
 */
public class EmpJobRelExtImpl extends AbstractTimeSeqVersionExt implements EmpJobRelExt {

    /**
     * Set only in the constructor; it is not final, but nothing in this class reassigns it.
     */
    private EmpJobRel empJobRel;

    public EmpJobRelExtImpl(EmpJobRel empJobRel) {
        super(empJobRel.getTimeSeqInfo());
        this.empJobRel = empJobRel;
    }

    /**
     * 获取属性：名称
     *
     * @return 名称
     */
    @Override
    public String getName() {
        return empJobRel.getName();
    }

    /**
     * 获取属性：职位
     *
     * @return 职位
     */
    @Override
    public Long getJob() {
        return empJobRel.getJob();
    }

    /**
     * 获取属性：职等
     *
     * @return 职等
     */
    @Override
    public Long getJobLevel() {
        return empJobRel.getJobLevel();
    }

    /**
     * 获取属性：职级
     *
     * @return 职级
     */
    @Override
    public Long getJobGrade() {
        return empJobRel.getJobGrade();
    }

    /**
     * 获取属性：人事职员工类别
     *
     * @return 人事职员工类别
     */
    @Override
    public Long getJobHr() {
        return empJobRel.getJobHr();
    }

    /**
     * 获取属性：开始日期
     *
     * @return 开始日期
     */
    @Override
    public Date getStartDate() {
        // Start and end dates are returned as stored, with no check that the end falls after the
        // start.
        return empJobRel.getStartDate();
    }

    /**
     * 获取属性：结束日期
     *
     * @return 结束日期
     */
    @Override
    public Date getEndDate() {
        return empJobRel.getEndDate();
    }

    /**
     * 获取属性：员工公司
     *
     * @return 员工公司
     */
    @Override
    public Long getCompany() {
        return empJobRel.getCompany();
    }

    /**
     * 获取属性：人力组织
     *
     * @return 人力组织
     */
    @Override
    public Long getAdminOrg() {
        return empJobRel.getAdminOrg();
    }

    /**
     * 获取属性：岗位
     *
     * @return 岗位
     */
    @Override
    public Long getPosition() {
        return empJobRel.getPosition();
    }

    /**
     * 获取属性：工龄
     *
     * @return 工龄
     */
    @Override
    public Long getJobLength() {
        // Read from the model as a Long; it is not computed here from the start date.
        return empJobRel.getJobLength();
    }

    /**
     * 获取属性：人事业务伙伴
     *
     * @return 人事业务伙伴
     */
    @Override
    public Long getHrBu() {
        return empJobRel.getHrBu();
    }

    /**
     * 获取属性：职务/职种
     *
     * @return 职务/职种
     */
    @Override
    public Long getJobClass() {
        // getJobClass, getJobFamily and getJobSeq read three distinct model fields, even though
        // their labels overlap.
        return empJobRel.getJobClass();
    }

    /**
     * 获取属性：职务/序列
     *
     * @return 职务/序列
     */
    @Override
    public Long getJobFamily() {
        return empJobRel.getJobFamily();
    }

    /**
     * 获取属性：职务
     *
     * @return 职务
     */
    @Override
    public Long getJobSeq() {
        return empJobRel.getJobSeq();
    }
}
