/*
 * Holds one day's calculation result: a standard data package paired with the attendance record
 * models for that day. Both are set once in the constructor and only read back through the
 * getters.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;

import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * description: 一天的计算结果
 */
public class BillAccountingDaily {
    private DataPackageStd dataPackage;
    private List<AttRecordModel> recordModelList;

    /**
     * Stores both references as given, with no null check and no copy of the list.
     */
    public BillAccountingDaily(DataPackageStd dataPackage, List<AttRecordModel> recordModelList){
        this.dataPackage=dataPackage;
        this.recordModelList=recordModelList;
    }

    public DataPackageStd getDataPackage() {
        return this.dataPackage;
    }

    public List<AttRecordModel> getRecordModelList() {
        return this.recordModelList;
    }

}
