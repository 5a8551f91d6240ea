// Stand-in for the Cosmic SDK event of VaTimeBucketSplitExtPlugin: the split buckets the engine takes back, the bills, the shift table; cancel keeps the engine's own split.
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class OnVaBillTimeBucketSplitEvent {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;
    private final List<DynamicObject> billDys;
    private ShiftTableExt shiftTableExt;
    private boolean cancel;

    public OnVaBillTimeBucketSplitEvent(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDys) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
        this.billDys = billDys;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() { return attBillTimeBucketExtList; }

    public void setAttBillTimeBucketExtList(List<AttBillTimeBucketExt> attBillTimeBucketExtList) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
    }

    public List<DynamicObject> getBillDys() { return billDys; }
    public ShiftTableExt getShiftTableExt() { return shiftTableExt; }
    public void setShiftTableExt(ShiftTableExt shiftTableExt) { this.shiftTableExt = shiftTableExt; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
