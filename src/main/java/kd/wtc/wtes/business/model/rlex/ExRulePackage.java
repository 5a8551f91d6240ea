/*
 * Holds one dated version of a user-defined exception rule: the exception configuration versions
 * it uses, each wrapped in a TimeSeqAvailableBo, and its rule rows. Unlike the builder-made
 * objects, both lists are set after construction through setters and stay null until then.
 */
package kd.wtc.wtes.business.model.rlex;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 异常项目-单据参数对象 用户自定义规则
 * <p>
 */

public class ExRulePackage extends AbstractTimeSeqVersion {

    // region 参数声明
    private static final long serialVersionUID = -4156903643253546593L;
    private TimeSeqInfo timeSeqEntity;


    /**
     * Kept by reference: the setter stores the caller's list, so changes to it stay visible here.
     */
    private List<TimeSeqAvailableBo<ExConfig>> configList;
    /** 异常项目配置明细 */
    private List<ExRuleEntry> entryPackageList;

    // endregion 参数声明

    // region 属性访问器
    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqEntity;
    }
    // endregion 属性访问器

    // region 方法
    public ExRulePackage(Long id, String number, TimeSeqInfo timeSeqEntity) {
        super(id,number);
        this.timeSeqEntity = timeSeqEntity;
    }

    public void setConfigList(List<TimeSeqAvailableBo<ExConfig>> configList) {
        this.configList = configList;
    }

    public void setEntryPackageList(List<ExRuleEntry> entryPackageList) {
        this.entryPackageList = entryPackageList;
    }

    public List<TimeSeqAvailableBo<ExConfig>> getConfigList() {
        return configList;
    }

    public List<ExRuleEntry> getEntryPackageList() {
        return entryPackageList;
    }

    // endregion 方法

}
