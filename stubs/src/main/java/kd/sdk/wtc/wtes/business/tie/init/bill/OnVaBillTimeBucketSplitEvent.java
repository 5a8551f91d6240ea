// Stand-in for the Cosmic SDK event of VaTimeBucketSplitExtPlugin: the split buckets the engine takes back, the bills, the shift table; cancel keeps the engine's own split.
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class OnVaBillTimeBucketSplitEvent {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;
    private ShiftTableExt shiftTableExt;
    private boolean cancel;

    public OnVaBillTimeBucketSplitEvent(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDys) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() { return attBillTimeBucketExtList; }

    public void setShiftTableExt(ShiftTableExt shiftTableExt) { this.shiftTableExt = shiftTableExt; }
    public boolean isCancel() { return cancel; }
}
