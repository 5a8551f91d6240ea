/*
 * Holds one dated version of a formula rule, tying a list of configuration time sequences to an
 * owning plan id. getConfigsByDateAndStepId is the lookup that turns these into the ordered
 * configurations for one date and step.
 */
package kd.wtc.wtes.business.model.rlfm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class FormulaRulePackage extends AbstractTimeSeqVersion {


    /*
     * 公式配置
     */
    private List<TimeSeqBo<FormulaConfigPackage>> configs;

    /*
     * 所属计算方案
     */
    private long accountPlanId;


    public FormulaRulePackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public List<TimeSeqBo<FormulaConfigPackage>> getConfigs() {
        return configs;
    }

    public void setConfigs(List<TimeSeqBo<FormulaConfigPackage>> configs) {
        this.configs = configs;
    }

    /**
     * Returns an empty list when planId differs from accountPlanId, without touching configs;
     * otherwise configs must have been set. For each sequence it takes the version valid on
     * chainDate, skips dates with no version and versions of other steps, then sorts by execOrder.
     */
    public List<FormulaConfigPackage> getConfigsByDateAndStepId(LocalDate chainDate, long planId, long stepId) {
        List<FormulaConfigPackage> list = new ArrayList<>();
        if (accountPlanId == planId) {
            for (TimeSeqBo<FormulaConfigPackage> config : configs) {
                FormulaConfigPackage configPack = config.getVersionByDate(chainDate);
                if (null == configPack || configPack.getAccStepId() != stepId) {
                    continue;
                }
                list.add(configPack);
            }
        }
        // List.sort is stable, so equal execOrder values keep configs order; orders 3, 1, 2 come
        // out as 1, 2, 3.
        list.sort(Comparator.comparingInt(FormulaConfigPackage::getExecOrder));
        return list;
    }

    public long getAccountPlanId() {
        return accountPlanId;
    }

    public void setAccountPlanId(long accountPlanId) {
        this.accountPlanId = accountPlanId;
    }
}
