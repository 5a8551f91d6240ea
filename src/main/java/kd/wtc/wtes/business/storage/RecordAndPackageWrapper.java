/*
 * Holds one batch of calculated attendance records together with its data package, store extension
 * data and account plan, so storage code can pass them around as a single value. StorageUtil reads
 * the package's version and person ID and the extension data's start and end dates from it when
 * grouping records for clearing.
 */
package kd.wtc.wtes.business.storage;

import java.util.List;

import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.StoreExtendDataInfo;

/**
 * <p>用于管理各种相关的类实体，按需创建即可</p>
 */
public class RecordAndPackageWrapper {

    private List<AttRecordModel> list;

    private DataPackageInfo packageInfo;

    private StoreExtendDataInfo extendDataInfo;

    private AccountPlanJsonDto accountPlanJsonDto;

    public RecordAndPackageWrapper(List<AttRecordModel> list, DataPackageInfo packageInfo, StoreExtendDataInfo extendDataInfo, AccountPlanJsonDto phaseJsonDto) {
        this.list = list;
        this.packageInfo = packageInfo;
        this.extendDataInfo = extendDataInfo;
        this.accountPlanJsonDto = phaseJsonDto;
    }

    public List<AttRecordModel> getList() {
        return list;
    }
    public DataPackageInfo getPackageInfo() {
        return packageInfo;
    }
    public StoreExtendDataInfo getExtendDataInfo() {
        return extendDataInfo;
    }

    public AccountPlanJsonDto getAccountPlanJsonDto() {
        return accountPlanJsonDto;
    }
}
