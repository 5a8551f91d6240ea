/*
 * Holds one dated version of a formula configuration: the validity data comes from
 * AbstractTimeSeqVersion through the constructor, and the rest are plain fields set afterwards.
 * FormulaRulePackage reads accStepId to keep only configurations of the requested step and
 * execOrder to sort them.
 */
package kd.wtc.wtes.business.model.rlfm;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class FormulaConfigPackage extends AbstractTimeSeqVersion {


    /*
     * 结果集编码拼接
     */
    private String resultSet;

    /*
     * 计算元素编码
     */
    private List<String> calcElements;

    /*
     * 应用计算函数编码
     */
    private List<String> calcFuncs;

    /*
     * 所属计算步骤id
     */
    private long accStepId;

    /*
     * 同一时间段同类型公式执行顺序
     */
    private int execOrder;

    /**
     * Only the time-sequence info is set here; the lists stay null and accStepId and execOrder
     * stay 0 until their setters run.
     */
    public FormulaConfigPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getResultSet() {
        return resultSet;
    }

    public void setResultSet(String resultSet) {
        this.resultSet = resultSet;
    }

    public List<String> getCalcElements() {
        return calcElements;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getCalcElements.
     */
    public void setCalcElements(List<String> calcElements) {
        this.calcElements = calcElements;
    }

    public List<String> getCalcFuncs() {
        return calcFuncs;
    }

    public void setCalcFuncs(List<String> calcFuncs) {
        this.calcFuncs = calcFuncs;
    }

    public long getAccStepId() {
        return accStepId;
    }

    public void setAccStepId(long accStepId) {
        this.accStepId = accStepId;
    }

    public int getExecOrder() {
        return execOrder;
    }

    /**
     * Lower values come first when FormulaRulePackage sorts the matching configurations of a step.
     */
    public void setExecOrder(int execOrder) {
        this.execOrder = execOrder;
    }
}
