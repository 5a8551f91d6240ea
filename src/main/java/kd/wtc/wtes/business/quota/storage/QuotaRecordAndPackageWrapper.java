/*
 * Pairs a package's calculated attendance records and package info with the account plan DTO to be
 * written as JSON; the storage services read all three through the getters.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;

import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;

public class QuotaRecordAndPackageWrapper {
    private List<QuotaAttRecordModel> list;
    private QuotaDataPackageInfo packageInfo;
    /**
     * May be null, in which case the detail save service writes no JSON row for this wrapper.
     */
    private QuotaAccountPlanJsonDto accountPlanJsonDto;

    public QuotaRecordAndPackageWrapper(List<QuotaAttRecordModel> list, QuotaDataPackageInfo packageInfo, QuotaAccountPlanJsonDto phaseJsonDto) {
        this.list = list;
        this.packageInfo = packageInfo;
        this.accountPlanJsonDto = phaseJsonDto;
    }

    public List<QuotaAttRecordModel> getList() {
        return list;
    }


    public QuotaDataPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public QuotaAccountPlanJsonDto getAccountPlanJsonDto() {
        return accountPlanJsonDto;
    }
}
