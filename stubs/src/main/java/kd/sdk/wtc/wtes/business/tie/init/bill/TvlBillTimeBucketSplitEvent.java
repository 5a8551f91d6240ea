// Stand-in for the Cosmic SDK event of TvlBillTimeBucketSplitExtPlugin: the split travel buckets (replaceable), bills, shift table and range.
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class TvlBillTimeBucketSplitEvent {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;
    private final List<DynamicObject> billDys;
    private final ShiftTableExt shiftTableExt;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public TvlBillTimeBucketSplitEvent(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDys,
                                       ShiftTableExt shiftTableExt, LocalDate startDate, LocalDate endDate) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
        this.billDys = billDys;
        this.shiftTableExt = shiftTableExt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() { return attBillTimeBucketExtList; }
    public void setAttBillTimeBucketExtList(List<AttBillTimeBucketExt> list) { this.attBillTimeBucketExtList = list; }
    public List<DynamicObject> getBillDys() { return billDys; }
    public ShiftTableExt getShiftTableExt() { return shiftTableExt; }
    public LocalDate getStartDate() { return startDate; }
    public LocalDate getEndDate() { return endDate; }
}
