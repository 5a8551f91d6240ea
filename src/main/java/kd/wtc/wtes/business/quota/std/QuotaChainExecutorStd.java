/*
 * Builds the standard quota data package at the end of a chain run. It copies onto a new package
 * the person id, circle rest data, quota type, chain date, request version, result status, result
 * nodes, phase results, scheme identity and the subject's start and end dates. It then resolves
 * the attendance period by reading the ATT_PERIOD init parameter and matching on person and chain
 * date.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Optional;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutorDefault;

/**
 * 标准定额链执行器，负责组装定额数据包
 */
public class QuotaChainExecutorStd extends QuotaChainExecutorDefault<QuotaDataNodeStd> {


    @Override
    public QuotaDataPackageStd makeDataPackage() {
        QuotaDataPackageStd dataPackageStd=new QuotaDataPackageStd();
        dataPackageStd.setAttPersonId(this.getAttSubjectEntry().getPersonId());
        dataPackageStd.setCircleRestVo(getCircleRestVo());
        dataPackageStd.setQuotaTypeId(getQoutaTypeId());
        dataPackageStd.setChainDate(this.getChainDate());
        dataPackageStd.setVersion(this.getQuotaRequest().getVersion());
        dataPackageStd.setResultStatus(getResultStatus());
        dataPackageStd.setDataNodes(getResultDataNodes());
        dataPackageStd.setPhaseDataResults(getPhaseDataResults());
        dataPackageStd.setTieSchemeIdentity(getSchemeIdentity());
        dataPackageStd.setStartDate(WTCDateUtils.toLocalDate(this.getAttSubjectEntry().getStartDate()));
        dataPackageStd.setEndDate(WTCDateUtils.toLocalDate(this.getAttSubjectEntry().getEndDate()));
        setAttPeriodIntoDataPackage(dataPackageStd);
        return dataPackageStd;
    }

    /**
     * Sets the period id to 0 first, so a package without a matching period still carries a value;
     * in that case the period begin and end dates and the per-person period id stay unset.
     */
    private void setAttPeriodIntoDataPackage(QuotaDataPackageStd dataPackageStd) {
        // 核算期间id
        dataPackageStd.setAttPeriodId(0L);

        // The init parameter is cast directly; if the entry is absent, null skips the lookup and
        // the period id remains 0.
        AttPeriodTable attPeriodTable = (AttPeriodTable) this.getInitParams().get("ATT_PERIOD");
        if (attPeriodTable != null) {
            Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(this.getAttSubjectEntry().getPersonId().longValue(), this.getChainDate());
            // Only a period found for this person on the chain date fills in the period id, its
            // begin and end dates and the per-person period record id.
            if (perAttPeriod.isPresent()) {
                dataPackageStd.setAttPeriodId(perAttPeriod.get().getAttPeriodId());
                dataPackageStd.setPerAttBeginDate(perAttPeriod.get().getPerAttBeginDate());
                dataPackageStd.setPerAttEndDate(perAttPeriod.get().getPerAttEndDate());
                dataPackageStd.setPerAttPeriodId(perAttPeriod.get().getId());
            }
        }

    }
}
