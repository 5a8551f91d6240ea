// Stand-in for the WTC task framework's sharding detail (kd.wtc.wtbs): the person and att file one task-detail row stands for.
package kd.wtc.wtbs.business.task.sharding.std;

import java.io.Serializable;

public class WTCTaskCalShardingDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Long attFileBoId;

    public WTCTaskCalShardingDetail() {
    }

    public WTCTaskCalShardingDetail(Long attPersonId, Long attFileBoId, Long attFileId) {
        this.attPersonId = attPersonId;
        this.attFileBoId = attFileBoId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }
}
