// Part of the WTC task framework stand-in (kd.wtc.wtbs): turns task details into sharding details.
package kd.wtc.wtbs.business.task.repository.std;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCCalTaskConverter {

    public WTCTaskCalShardingDetail convert2ShardingDetail(WTCCalTaskDetailEntity detail) {
        return new WTCTaskCalShardingDetail(detail.getAttPersonId(), detail.getAttFileBoId(), detail.getAttFileId());
    }
}
