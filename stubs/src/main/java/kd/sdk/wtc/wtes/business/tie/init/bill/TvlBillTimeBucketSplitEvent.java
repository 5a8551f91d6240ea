// Stand-in for the Cosmic SDK event of TvlBillTimeBucketSplitExtPlugin: the split travel buckets (replaceable), bills, shift table and range.
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;

public class TvlBillTimeBucketSplitEvent {
    private List<AttBillTimeBucketExt> attBillTimeBucketExtList;

    public TvlBillTimeBucketSplitEvent(List<AttBillTimeBucketExt> attBillTimeBucketExtList, List<DynamicObject> billDys,
                                       ShiftTableExt shiftTableExt, LocalDate startDate, LocalDate endDate) {
        this.attBillTimeBucketExtList = attBillTimeBucketExtList;
    }

    public List<AttBillTimeBucketExt> getAttBillTimeBucketExtList() { return attBillTimeBucketExtList; }
}
