/*
 * Builds the standard data package for one person and one chain date once a chain run has
 * finished. makeDataPackage copies values from the inherited executor state into a new
 * DataPackageStd: the subject entry's person, file and date range, the chain date, the request
 * version, the result status, the result nodes, the phase results and the scheme identity. It then
 * reads two executor variables, the increase/decrease item list and the VA rule package. Last, it
 * looks up the attendance period that covers the chain date in the init params.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.core.chain.TieChainExecutorDefault;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class TieChainExecutorStd extends TieChainExecutorDefault<TieDataNodeStd> {

    /**
     * Only assembles the package and changes no executor state, so all values come from whatever
     * the inherited executor holds when this is called.
     */
    @Override
    public DataPackageStd makeDataPackage() {
        DataPackageStd dataPackageStd = new DataPackageStd();
        dataPackageStd.setAttPersonId(getAttSubjectEntry().getAttPersonId());
        dataPackageStd.setAttFileBoId(getAttSubjectEntry().getAttFileBoid());
        dataPackageStd.setChainDate(getChainDate());
        dataPackageStd.setVersion(getTieRequest().getVersion());
        dataPackageStd.setResultStatus(getResultStatus());
        dataPackageStd.setDataNodes(getResultDataNodes());
        dataPackageStd.setPhaseDataResults(getPhaseDataResults());
        dataPackageStd.setTieSchemeIdentity(getSchemeIdentity());
        // Both executor variables are cast without a check, and a missing key leaves the matching
        // package field null.
        List<AttItemInstance> attIncrDecrList = (List<AttItemInstance>) getExecutorVariable().get("INCR_DECR_ATT_ITEMS");
        dataPackageStd.setAttIncrDecrList(attIncrDecrList);
        VaRulePackage vaRulePackage = (VaRulePackage) getExecutorVariable().get("WTES_VA_RULE_PARAM");
        dataPackageStd.setVaRule(vaRulePackage);
        dataPackageStd.setStartDate(this.getAttSubjectEntry().getStartDate());
        dataPackageStd.setEndDate(this.getAttSubjectEntry().getEndDate());
        setAttPeriodIntoDataPackage(dataPackageStd);
        return dataPackageStd;
    }

    private void setAttPeriodIntoDataPackage(DataPackageStd dataPackageStd) {
        // 查询AttPeriod中是否存在当天
        dataPackageStd.setAttPeriodId(0L);
        // attPeriodId is set to 0 first, so the package carries 0 when there is no ATT_PERIOD
        // table or no period matches.
        AttPeriodTable attPeriodTable = (AttPeriodTable) this.getInitParams().get("ATT_PERIOD");
        if (attPeriodTable != null) {
            Optional<PerAttPeriod> perAttPeriod =
                    attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(this.getAttSubjectEntry().getAttPersonId(), this.getChainDate());
            // The other period fields are only filled when a period covers the chain date;
            // otherwise they stay null.
            if (perAttPeriod.isPresent()) {
                dataPackageStd.setAttPeriodId(perAttPeriod.get().getAttPeriodId());
                dataPackageStd.setPerAttBeginDate(perAttPeriod.get().getPerAttBeginDate());
                dataPackageStd.setPerAttEndDate(perAttPeriod.get().getPerAttEndDate());
                dataPackageStd.setPerAttPeriodId(perAttPeriod.get().getId());
                dataPackageStd.setPerAttPeriodPK(perAttPeriod.get().getPrimaryId());
            }
        }
    }
}
