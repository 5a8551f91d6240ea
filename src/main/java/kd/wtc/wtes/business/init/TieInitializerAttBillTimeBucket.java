/*
 * Fetches attendance bill time buckets for the request's range and publishes them as
 * AttBillTimeBucketData under "BILL_TIME_BUCKET". It relies on the shift table in the init
 * parameters under "ROSTER". That table is handed to the service together with the whole
 * InitParam, so the service sees the dates and every other prepared parameter.
 */
package kd.wtc.wtes.business.init;

import java.util.List;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.service.AttBillTimeBucketServiceImpl;
import kd.wtc.wtes.business.service.IAttBillTimeBucketService;

public class TieInitializerAttBillTimeBucket implements TieParamInitializer {

    /**
     * Defaults to AttBillTimeBucketServiceImpl; the one-argument constructor or the setter can
     * swap it.
     */
    protected IAttBillTimeBucketService billTimeBucketService;

    public TieInitializerAttBillTimeBucket(IAttBillTimeBucketService billTimeBucketService) {
        this.billTimeBucketService = billTimeBucketService;
    }

    public TieInitializerAttBillTimeBucket() {
        this.billTimeBucketService = new AttBillTimeBucketServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initParam) {
        // No null check here, so a missing "ROSTER" entry reaches the service as null.
        ShiftTable shiftTable = (ShiftTable) initParam.getInitParams().get("ROSTER");
        List<AttBillTimeBucket> billTimeBuckets = billTimeBucketService.listByAttPersonIdAndRangeDate(initParam, shiftTable);
        AttBillTimeBucketData billTimeBucketData = AttBillTimeBucketData.of(billTimeBuckets);
        return InitParamResult.success(billTimeBucketData);
    }

    @Override
    public String category() {
        return "BILL_TIME_BUCKET";
    }

    public void setBillTimeBucketService(IAttBillTimeBucketService billTimeBucketService) {
        this.billTimeBucketService = billTimeBucketService;
    }
}
