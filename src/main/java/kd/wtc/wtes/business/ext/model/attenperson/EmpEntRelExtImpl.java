/*
 * Read-only extension view of one employment relation version. The parent takes the version info
 * at construction, and each getter passes the wrapped value through.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpEntRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 雇佣关系-扩展类实现类
 *
 */
public class EmpEntRelExtImpl extends AbstractTimeSeqVersionExt implements EmpEntRelExt {

    private EmpEntRel empEntRel;

    public EmpEntRelExtImpl(EmpEntRel empEntRel) {
        super(empEntRel.getTimeSeqInfo());
        this.empEntRel = empEntRel;
    }

    /**
     * 获取属性：原员工工号
     *
     * @return 原员工工号
     */
    @Override
    public String getOldEmpNumber() {
        return empEntRel.getOldEmpNumber();
    }

    /**
     * 获取属性：入职日期
     *
     * @return 入职日期
     */
    @Override
    public Date getFirstStartDate() {
        return empEntRel.getFirstStartDate();
    }

    /**
     * Kept separate from getFirstStartDate. Both are read from the wrapped model, with no
     * comparison or fallback between them.
     */
    @Override
    public Date getStartDate() {
        return empEntRel.getStartDate();
    }

    /**
     * 获取属性：关系状态
     *
     * @return 关系状态
     */
    @Override
    public Long getLaborRelStatus() {
        return empEntRel.getLaborRelStatus();
    }
}
